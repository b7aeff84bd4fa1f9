/*
 * Holds one source-to-target collection pairing of a masking job, with an optional field-masking
 * ConfigNode and an include-in-job flag. The unit relays change notifications: the job is
 * registered as its first listener at construction, the unit listens to its current mapping, and
 * every setter, plus any mapping change passed through onChange, notifies all listeners via
 * fireChange. validate collects naming and configuration issues without throwing. toMap and
 * fromMap give a versioned map form in which format 2 carries the unit's UUID, and copy goes
 * through that map form.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;


import t3.utils.sqlexport.ValidationIssue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.NameValidator;
import app.utils.connman.Connection3;

public class DataMaskingUnit implements app.utils.ChangeEvent, app.utils.ChangeNotifier {

    /**
     * Random UUID from generateId; it is stored as _id in format 2, so a round trip through toMap
     * and fromMap keeps it.
     */
    private UUID id;
    /**
     * Settings object
     */
    private final DataMaskingJob job;
    /**
     * Source mongo connection
     */
    ConnectionEntry source;
    /**
     * Target mongo connection
     */
    ConnectionEntry target;
    /**
     * Data configuration containing field masking information
     */
    private ConfigNode mapping;
    /**
     * Whether the unit is included in the job
     */
    private boolean includedInJob;

    /**
     * Observers
     */
    private final List<app.utils.ChangeEvent> observers = new ArrayList<>();

    /**
     * Session 'logs'
     */
    private final t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs messages =
            new t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs();

    /**
     * Constructor
     */
    @SuppressWarnings({"PMD.UncommentedEmptyConstructor", "PMD.AtLeastOneConstructor"})
    private DataMaskingUnit(DataMaskingJob settings) {
        this.job = settings;
        includedInJob = true;

        // The job is registered before the first fireChange, so it receives this notification even
        // though source, target, mapping and id are all still null here.
        addListener(this.job);
        fireChange();

        generateId();
    }

    /**
     * Constructor
     */
    private DataMaskingUnit(DataMaskingJob settings, String databaseName, String collectionName) {
        this(settings);

        setSource(new ConnectionEntry(databaseName, collectionName, settings.sourceConnectionId));
        // The target defaults to the same database and the source collection name with _masked
        // appended, so orders becomes orders_masked, on the job's target connection. Each setter
        // fires again, so the job hears three notifications while the unit is created.
        setTarget(new ConnectionEntry(databaseName, collectionName + "_masked", settings.targetConnectionId));
    }

    public static DataMaskingUnit create(DataMaskingJob job, String databaseName, String collectionName) {
        return new DataMaskingUnit(job, databaseName, collectionName);
    }

    public void setSource(ConnectionEntry source) {
        this.source = source;
        fireChange();
    }

    public void setTarget(ConnectionEntry target) {
        this.target = target;
        fireChange();
    }

    public ConnectionEntry getSource() {
        return source;
    }

    public ConnectionEntry getTarget() {
        return target;
    }

    /**
     * Returns the mapping of the unit
     */
    public ConfigNode getMapping() {
        return mapping;
    }

    /**
     * Sets the mapping for the unit.
     * If the mapping is null, {@link NullPointerException} will be thrown.
     *
     * @param mapping The mapping for the data masking unit
     */
    public void setMapping(@Nonnull ConfigNode mapping) {
        Objects.requireNonNull(mapping, "The data masking mapping must not be null");
        // Detaching from the previous mapping first means later edits of that node no longer reach
        // this unit's onChange.
        if (this.mapping != null) {
            this.mapping.removeListener(this);
        }

        this.mapping = mapping;
        mapping.addListener(this);
        fireChange();
    }

    /**
     * Clears mapping for the current unit
     */
    public void clearMapping() {
        // Once cleared, validate reports a missing root configuration and toMap leaves out
        // mongoDMMapping.
        if (this.mapping != null) {
            this.mapping.removeListener(this);
        }
        this.mapping = null;
        fireChange();
    }

    /**
     * Checks if the configuration is included in the execution job
     */
    public boolean isIncludedInJob() {
        return includedInJob;
    }

    /**
     * Include/exclude from execution job
     *
     * @param isIncludedInJob true if configuration is included in job, false otherwise
     */
    public void setIncludedInJob(boolean isIncludedInJob) {
        this.includedInJob = isIncludedInJob;
        fireChange();
    }


    public DataMaskingJob getSettings() {
        return job;
    }

    /**
     * Validate data masking configuration
     *
     * @return list of messages that are triggered after validation
     */
    public List<ValidationIssue> validate(Connection3 sourceConnection, Connection3 targetConnection) {
        final List<ValidationIssue> messages = new ArrayList<>();
        // source and target are dereferenced without checks, so both must be set before
        // validating. An empty returned list means every check passed.
        var targetDatabaseName = target.getPrimaryName();
        var targetCollectionName = target.getSecondaryName();
        var sourceDatabaseName = source.getPrimaryName();
        var sourceCollectionName = source.getSecondaryName();

        // A missing mapping is recorded, but the remaining name checks still run.
        if (mapping == null) {
            messages.add(new ValidationIssue("No root configuration found",
                    "No root configuration found. Every data masking unit must have a root configuration"));
        }

        NameValidator.validateDatabaseName(source.getPrimaryName())
                .forEach(error -> messages.add(new ValidationIssue("Invalid MongoDB database name", (String) error)));

        NameValidator.validateCollectionName(source.getSecondaryName())
                .forEach(error -> messages.add(new ValidationIssue("Invalid MongoDB source collection name", (String) error)));

        NameValidator.validateNamespace(sourceConnection, sourceDatabaseName, sourceCollectionName)
                .ifPresent(error -> messages.add(new ValidationIssue("Invalid collection name", (String) error)));


        // The target database name is only checked for being blank, while the source database name
        // goes through NameValidator.
        if (StringUtils.isBlank(target.getPrimaryName())) {
            messages.add(new ValidationIssue("No target database name specified",
                    "No MongoDB database target has been specified for the data masking unit"));
        }

        NameValidator.validateCollectionName(target.getSecondaryName())
                .forEach(error -> messages.add(new ValidationIssue("Invalid MongoDB target collection name", (String) error)));

        NameValidator.validateNamespace(targetConnection, targetDatabaseName, targetCollectionName)
                .ifPresent(error -> messages.add(new ValidationIssue("Invalid MongoDB target collection name", (String) error)));

        return messages;
    }

    /**
     * Check if the unit points to the exact same endpoint
     */
    public boolean isSameEndpoint() {
        String sourceCol = source.getSecondaryName();
        String sourceDB = source.getPrimaryName();
        String targetCol = target.getSecondaryName();
        String targetDB = target.getPrimaryName();

        // Only the source parts are null-checked; a null target part simply makes equals return
        // false. A true result needs both names to match and the job to report the same
        // connection.
        if (sourceDB == null || sourceCol == null) {
            return false;
        }

        return sourceCol.equals(targetCol) && sourceDB.equals(targetDB) && job.isSameConnection();
    }

    /**
     * Return DataMaskingUnit messages
     */
    public t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs getMessages() {
        return messages;
    }

    /**
     * Creates a copy of this DataMaskingUnit through its map form,
     * bound to the same job settings.
     *
     * @return a copy of this instance
     */
    public DataMaskingUnit copy() {
        // The copy keeps this unit's id, include flag and endpoints, has a mapping rebuilt by
        // ConfigNode.fromMap, and has the job as its only listener. Session logs and any other
        // listeners are not carried over.
        return fromMap(job, toMap());
    }

    /**
     * Converts the data masking unit to a map.
     *
     * @return the map representing the data masking unit
     */
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        // fromMap rejects any version above 2, so raising this number needs a matching change
        // there.
        final int formatVersion = 2;
        map.put("version", formatVersion);
        map.put("isIncludedInJob", includedInJob);
        map.put("sourceDatabase", source.getPrimaryName());
        map.put("sourceCollection", source.getSecondaryName());
        map.put("sourceConnectionId", source.getUuid());
        map.put("targetDatabase", target.getPrimaryName());
        map.put("targetCollection", target.getSecondaryName());
        map.put("targetConnectionId", target.getUuid());
        // With no mapping the key is left out rather than stored as null.
        if (mapping != null) {
            map.put("mongoDMMapping", mapping.toMap());
        }
        map.put("_id", id.toString());
        return map;
    }

    /**
     * Creates a data masking unit from a map.
     *
     * @param settings the associated job settings
     * @param map      the map to convert to a data masking unit
     * @return the converted data masking unit
     */
    public static DataMaskingUnit fromMap(DataMaskingJob settings, Map<String, Object> map) {
        // The version entry must be present as an Integer because it is unboxed directly; a map
        // with version 3 or higher is rejected.
        final int version = (Integer) map.get("version");
        if (version > 2) {
            throw new UnsupportedOperationException();
        }

        // The constructor already notifies the settings and assigns a random id. Version 1 maps
        // carry no _id, so they keep a freshly generated one.
        final DataMaskingUnit unit = new DataMaskingUnit(settings);
        if (version < 2) {
            unit.generateId();
        }

        // A missing flag keeps the constructor default of true. The field is written directly, so
        // no change event fires for it.
        Boolean includedInJob = (Boolean) map.get("isIncludedInJob");
        if (includedInJob != null) {
            unit.includedInJob = includedInJob;
        }

        unit.setSource(new ConnectionEntry((String) map.get("sourceDatabase"),
                (String) map.get("sourceCollection"), (UUID) map.get("sourceConnectionId")));
        unit.setTarget(new ConnectionEntry((String) map.get("targetDatabase"),
                (String) map.get("targetCollection"), (UUID) map.get("targetConnectionId")));

        var dsMappingMap = (Map<String, Object>) map.get("mongoDMMapping");
        if (dsMappingMap != null) {
            try {
                // Assigned directly instead of through setMapping, so no change event fires. If
                // deserialization throws, the error is logged and the unit is returned without a
                // mapping.
                unit.mapping = ConfigNode.fromMap(dsMappingMap);
                unit.mapping.addListener(unit);
            } catch (Exception ex) {
                Logger.error(ex, "Failed to deserialize 'mongoDMMapping': ");
            }
        }

        if (version >= 2) {
            try {
                // A missing or malformed _id makes UUID.fromString throw, and a new random id then
                // replaces it.
                unit.id = UUID.fromString((String) map.get("_id"));
            } catch (Exception ex) {
                Logger.error(ex, "Could not retrieve _id of the unit, generating a new one");
                unit.generateId();
            }
        }

        return unit;
    }

    @Override
    public void onChange(Object source) {
        // A ConfigNode other than the current mapping is adopted through setMapping, which fires
        // on its own, so listeners are notified twice in that case. A change coming from the
        // current mapping is relayed once.
        if (source instanceof ConfigNode) {
            ConfigNode dsMapping = (ConfigNode) source;
            if (dsMapping != mapping) {
                setMapping(dsMapping);
            }
        }

        fireChange();
    }

    @Override
    public void addListener(app.utils.ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot add observer: observer is null");

        // A listener already present by equals is ignored, so each listener is notified at most
        // once per fireChange.
        if (observers.contains(listener)) {
            return;
        }

        observers.add(listener);
    }

    @Override
    public void removeListener(app.utils.ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot remove observer: observer is null");
        observers.remove(listener);
    }

    @Override
    public void fireChange() {
        // Listeners are notified in registration order, with the job first. Because this loop
        // iterates the ArrayList directly, a listener that adds or removes listeners inside
        // onChange can cause a ConcurrentModificationException.
        for (app.utils.ChangeEvent listener : observers) {
            listener.onChange(this);
        }
    }

    /**
     * Get the id of the unit.
     */
    public UUID getId() {
        return id;
    }

    private void generateId() {
        id = UUID.randomUUID();
    }
}
