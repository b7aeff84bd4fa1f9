/*
 * Holds one data masking job: its ID, its source and target connection IDs, an ordered list of
 * masking units, and the tab state it is linked to. It tells registered observers through
 * fireChange after most changes to that data, and it also re-broadcasts changes it receives as an
 * observer itself. Jobs are persisted as plain maps through toMap and fromMap, and copy is built
 * on that round trip. validate and getSummary look connection IDs up in the ConnectionManager2
 * singleton, so the results depend on what that manager currently holds.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;


import t3.utils.sqlexport.ValidationIssue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.task2.ConfigurationException;
import app.utils.ChangeEvent;
import app.utils.ChangeNotifier;
import app.utils.FieldListOps;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;

public class DataMaskingJob implements ChangeEvent, ChangeNotifier
{
    /**
     * Format version written by toMap; fromMap accepts any stored version up to and including this
     * value.
     */
    private static final int VERSION = 2;

    /**
     * Not final, so copyWithNewId and regenerateId can replace it after construction.
     */
    private UUID id;
    
    /**
     * Package-private, unlike the other fields, and fromMap assigns both IDs directly, so loading
     * raises no change event and does not touch the units.
     */
    UUID sourceConnectionId;
    UUID targetConnectionId;
    
    private final List<DataMaskingUnit> units = new ArrayList<>();
    
    /**
     * Only stored and returned here; toMap leaves it out, so a copy starts with it null.
     */
    private DataMaskingTab state;

    /**
     * Notified in insertion order by fireChange; the list allows duplicates, and remove drops one
     * occurrence.
     */
    private final List<ChangeEvent> observers = new ArrayList<>();

    public DataMaskingJob() { id = UUID.randomUUID(); }

    public DataMaskingJob(UUID uuid) { id = uuid; }
    
    public UUID getId() { return id; }
    
    public UUID getSourceConnectionId() { return sourceConnectionId; }
    
    public UUID getTargetConnectionId() { return targetConnectionId; }

    public void setSourceConnectionId(UUID sourceConnectionId)
    {
        // Copied into each unit's source endpoint so units never point at a stale connection;
        // units added later are not updated by this call.
        this.sourceConnectionId = sourceConnectionId;
        // Set the reference in every DataMaskingUnit as well.
        for (DataMaskingUnit dmu : units) dmu.source.setConnectionId(sourceConnectionId);
        // Fires even when the new ID equals the old one.
        fireChange();
    }

    public void setTargetConnectionId(UUID targetConnectionId)
    {
        this.targetConnectionId = targetConnectionId;
        // Set the reference in every DataMaskingUnit as well.
        for (DataMaskingUnit dmu : units) dmu.target.setConnectionId(targetConnectionId);
        fireChange();
    }
    
    public void addUnit(DataMaskingUnit unit)
    {
        units.add(unit);
        fireChange();
    }
    
    public List<DataMaskingUnit> getUnits()
    {
        // A read-only view over the live list: later changes to the job show through it, and
        // mutation must go through the add/remove/move methods.
        return Collections.unmodifiableList(units);
    }
    
    public void addUnits(List<DataMaskingUnit> toAdd, int pos)
    {
        // addAll returns false for an empty list, so no event fires then; a pos outside 0..size
        // throws IndexOutOfBoundsException.
        if (units.addAll(pos, toAdd))
        {
            fireChange();
        }
    }

    /**
     * Reorders through FieldListOps only; unlike the add and remove methods, these moves call no
     * fireChange here.
     */
    public void moveUnitsBefore(List<DataMaskingUnit> src, DataMaskingUnit predecessor)
    {
        FieldListOps.moveBefore(units, src, predecessor);
    }

    public void moveUnitsAfter(List<DataMaskingUnit> src, DataMaskingUnit ancestor)
    {
        FieldListOps.moveAfter(units, src, ancestor);
    }
    
    public void removeUnit(DataMaskingUnit unit)
    {
        // Fires only when something was actually removed, so removing an absent unit is silent.
        if (units.remove(unit))
        {
            fireChange();
        }
    }
    
    public void removeUnits(List<DataMaskingUnit> toRemove)
    {
        if (units.removeAll(toRemove))
        {
            fireChange();
        }
    }
    
    public List<DataMaskingUnit> getActiveUnits()
    {
        return units.stream()
                .filter(DataMaskingUnit::isIncludedInJob)
                .collect(Collectors.toList());
    }
    
    /**
     * Selects units excluded from the job, the complement of the isIncludedInJob filter in
     * getActiveUnits.
     */
    public List<DataMaskingUnit> getInactiveUnits()
    {
        return units.stream()
                .filter(dmu -> !dmu.isIncludedInJob())
                .collect(Collectors.toList());
    }
    
    /**
     * Checks the passed dmUnits rather than this job's own list. For example, a null source ID, an
     * unknown target ID and an empty dmUnits give three issues.
     */
    public List<ValidationIssue> validate(Connection3 sourceConnection, Connection3 targetConnection,
    							List<DataMaskingUnit> dmUnits)
    {
        List<ValidationIssue> results = new ArrayList<>();

        UUID sourceId = getSourceConnectionId();
        // A null ID and an ID the manager no longer knows are separate cases, so each connection
        // adds at most one issue.
        if (sourceId == null)
        {
        	results.add(new ValidationIssue("No source connection provided", "Please select a MongoDB source connection"));
        }
        else if (ConnectionManager2.getInstance().findConnection(sourceId) == null)
        {
        	results.add(new ValidationIssue("Failed to retrieve connection", "The source connection set for this Data Masking operation is no longer saved in the connection manager. Please select a valid MongoDB source connection."));
        }
        
        UUID targetId = getTargetConnectionId();
        if (targetId == null)
        {
        	results.add(new ValidationIssue("No target connection provided", "Please select a MongoDB target connection"));
        }
        else if (ConnectionManager2.getInstance().findConnection(targetId) == null)
        {
        	results.add(new ValidationIssue("Failed to retrieve connection", "The target connection set for this Data Masking operation is no longer saved in the connection manager. Please select a valid MongoDB target connection."));
        }
        
        // Validate DM units
        if(dmUnits.isEmpty())
        	results.add(new ValidationIssue("No data masking units", "There are no data masking units to be run"));
        
        // Each unit adds its own issues after the job-level ones, so the job-level issues always
        // come first in the result.
        for(DataMaskingUnit unit : dmUnits)
        	results.addAll(unit.validate(sourceConnection, targetConnection));

        return results;
    }
    
    /**
     * Creates a deep copy of this data masking job.
     *
     * <p>The new object has the same ID as the current object.</p>
     *
     * @return the copy.
     */
    public DataMaskingJob copy()
    {
        // Deep copy through the map form, which carries the ID and units but not state or
        // observers; on failure it logs and returns null.
        try { return DataMaskingJob.fromMap(this.toMap()); }
        catch (ConfigurationException e) { Logger.error(e); return null; }
    }
    
    /**
     * Creates a deep copy of this data masking job with a new ID.
     *
     * @return the copy with a new ID generated for it.
     */
    public DataMaskingJob copyWithNewId()
    {
        DataMaskingJob jc = copy();
        // Overwrites the copied ID so the copy differs from this job in everything else only by
        // identity.
        jc.id = UUID.randomUUID();
        return jc;
    }
    
    public void regenerateId() { id = UUID.randomUUID(); }

    /**
     * Writes null as an empty string, which stringToUuid reads back as null, so an unset
     * connection survives a save/load round trip.
     */
    private static String uuidToString(UUID uuid) { return uuid == null ? "" : uuid.toString(); }

    private static UUID stringToUuid(String uuidStr)
    {
        return StringUtils.isBlank(uuidStr) || uuidStr == null ? null : UUID.fromString(uuidStr);
    }
    
    public DataMaskingTab getState() { return state; }

    public void setState(DataMaskingTab state) { this.state = state; }

    /** Return true if the user has set identical source and target connections. */
    public boolean isSameConnection()
    {
    	// A null source never counts as the same, even when the target is also null.
    	if(sourceConnectionId == null) return false;
        return sourceConnectionId.equals(targetConnectionId);
    }
    
    public static DataMaskingJob fromMap(Map deserializedObj)
    {
        // Cast to int, so the stored version must be an Integer.
        int version = (int) deserializedObj.get("version");
        if (version <= VERSION)
        {
        	// Preserve the UUID of the persisted job for consistency across re-loads.
            DataMaskingJob dmj;
            // A present ID is kept, so reloading a saved job keeps its identity.
            if (null != deserializedObj.get("id"))
                dmj = new DataMaskingJob(stringToUuid((String) deserializedObj.get("id")));
            else // Backwards compatibility: old files won't have an ID field.
                dmj = new DataMaskingJob(UUID.randomUUID());
            
            // Blank strings come back as null, matching what uuidToString writes for unset IDs.
            dmj.sourceConnectionId = stringToUuid((String) deserializedObj.get("sourceConnectionId"));
            dmj.targetConnectionId = stringToUuid((String) deserializedObj.get("targetConnectionId"));

            try
            {
                // Each unit is built with the new job passed in, so the units belong to it rather
                // than to any job the map came from.
                List<DataMaskingUnit> l = ((List<Map>) deserializedObj.get("dmUnits")).stream()
                        .map(o -> DataMaskingUnit.fromMap(dmj, o))
                        .collect(Collectors.toList());

                dmj.units.addAll(l);
                
                return dmj;
            }
            catch (UnsupportedOperationException e)
            {
                Logger.error(e);
            }
        }
        
        // Reached for a version above VERSION, and also after the UnsupportedOperationException
        // branch above.
        throw new ConfigurationException("DataMaskingJob: invalid file version: " + version);
    }

    
    public Map toMap()
    {
        Map<String,Object> map = new HashMap<>();
        
        map.put("version", VERSION);
        map.put("id", uuidToString(id));
        map.put("sourceConnectionId", uuidToString(sourceConnectionId));
        map.put("targetConnectionId", uuidToString(targetConnectionId));        
        // Units are stored in list order, so fromMap rebuilds them in the same order.
        map.put("dmUnits", units.stream().map(DataMaskingUnit::toMap).collect(Collectors.toList()));
        
        return map;
    }
    
    /* 
     * Returns a small summary of the information for this data masking operation to be displayed to the user.
     * It contains:
     *      - Source connection uri
     *      - First 10 data masking units (source -> target)
     */
    public String getSummary()
    {   	
    	// Only the source connection is shown; a missing one gives a placeholder rather than an
    	// error.
    	Connection4 connection = ConnectionManager2.getInstance().findConnection2(getSourceConnectionId());
    	
    	// In the strange case where the connection got deleted, show a placeholder
    	String source = (connection != null) ? connection.toUriString(false) : "<Connection not found>";
    			
    	StringBuilder summary = new StringBuilder();
    	summary.append("Data Masking\n\n");
    	summary.append("Source connection (MongoDB):\n\t").append(source);
    	
    	summary.append("\n\nConfiguration\n");
    	
    	// Gets only the first 10 units of the configuration summary
    	summary.append(units.stream()
    			.limit(10)
    			.map(dmu -> String.format("%s \u2192 %s", sourceDescription(dmu), targetDescription(dmu)))
    			.map(desc -> "\t" + desc)
    			.collect(Collectors.joining("\n")));
    	
    	// Example: with 12 units the text lists the first 10, then adds "And more (total 12 data
    	// masking units)"; with exactly 10 no such line is added.
    	if(units.size() > 10)
    		summary.append("\nAnd more (total ").append(units.size()).append(" data masking units)");

    	return summary.toString();
    }
    
    // Returns the formatted target collection and field path
    private static String targetDescription(DataMaskingUnit dmu)
    {
    	return dmu.getTarget().getPrimaryName() + "." + dmu.getTarget().getSecondaryName();
    }
    
    // Returns the formatted source collection and field path
    private static String sourceDescription(DataMaskingUnit dmu)
    {
    	return dmu.getSource().getPrimaryName() + "." + dmu.getSource().getSecondaryName();
    }

    @Override
    public void onChange(Object changedObject)
    {
        // Null notifications are ignored; the others are passed on with this job as the changed
        // object, so observers of the job see changes made inside it.
        if (changedObject != null) this.fireChange();
    }

    @Override
    public void addListener(ChangeEvent changeEvent)
    {
        Objects.requireNonNull(changeEvent, "Cannot add observer: observer is null");
        // Null is rejected at once, so fireChange never has to check its entries.
        observers.add(changeEvent);
    }

    @Override
    public void removeListener(ChangeEvent changeEvent)
    {
        Objects.requireNonNull(changeEvent, "Cannot remove observer: observer is null");
        observers.remove(changeEvent);
    }

    @Override
    public void fireChange()
    {
        // Iterates the live list, so adding or removing a listener from inside onChange would
        // throw ConcurrentModificationException.
        for (ChangeEvent observer : observers) observer.onChange(this);
    }
}
