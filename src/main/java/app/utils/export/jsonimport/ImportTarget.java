/*
 * Describes where one import source goes: target database, collection, connection id, conflict
 * policy and a data-masking unit. The unit's target is kept in step with those values: the
 * constructor and the database and collection setters each rebuild its ConnectionEntry, and
 * withDmUnit swaps the unit itself. toMap and fromMap turn a target into a map and back, with the
 * source unit nested under "source" and the masking unit under "dmUnit".
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportUnit;

public class ImportTarget
{
    /**
     * The source that feeds this target; it is serialised under "source".
     */
    private final ExportUnit wizard;
    private String database;
    private String collection;
    private UUID connectionId;
    private ConflictPolicy insertionMode;
    /**
     * Created fresh in the constructor with empty strings; withDmUnit can replace it.
     */
    private DataMaskingUnit dmUnit;

    ImportTarget(
        ExportUnit wizard,
        String database,
        String collection,
        UUID connectionId,
        ConflictPolicy insertionMode)
    {
        this.wizard = wizard;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;
        this.connectionId = connectionId;
        this.dmUnit = DataMaskingUnit.create(
            new DataMaskingJob(), "", "");

        // The constructor passes (database, collection, connectionId) to ConnectionEntry, as do
        // both setters.
        final ConnectionEntry entry = new ConnectionEntry(
            database, collection, connectionId);

        this.dmUnit.setTarget(entry);
    }

    public ExportUnit getWizard()
    {
        return wizard;
    }

    public String getDatabase()
    {
        return database;
    }

    public void setDatabase(String database)
    {
        this.database = database;

        final ConnectionEntry entry = new ConnectionEntry(
            database, collection, connectionId);

        dmUnit.setTarget(entry);
    }

    public String getCollection()
    {
        return collection;
    }

    public void setCollection(String collection)
    {
        this.collection = collection;

        final ConnectionEntry entry = new ConnectionEntry(
            database, collection, connectionId);

        dmUnit.setTarget(entry);
    }

    public DataMaskingUnit getDmUnit()
    {
        return dmUnit;
    }

    public ImportTarget withDmUnit(DataMaskingUnit dmUnit)
    {
        // The new unit is stored as given and its target is not rebuilt, so it keeps its own
        // ConnectionEntry until setDatabase or setCollection runs.
        this.dmUnit = dmUnit;
        return this;
    }

    public ConflictPolicy getInsertionMode()
    {
        return insertionMode;
    }

    public void setInsertionMode(ConflictPolicy insertionMode)
    {
        this.insertionMode = insertionMode;
    }

    @SuppressWarnings("unchecked")
    Map toMap()
    {
        final Map map = new HashMap();
        map.put("source", wizard.toMap());
        map.put("database", database);
        map.put("collection", collection);
        map.put("connectionId", connectionId);
        // Stored by enum name, which fromMap reads back with valueOf; insertionMode must be
        // non-null here.
        map.put("insertionMode", insertionMode.name());
        map.put("dmUnit", dmUnit.toMap());

        return map;
    }

    @SuppressWarnings("unchecked")
    static ImportTarget fromMap(Map map)
    {
        final Map tmp1 = (Map) map.get("source");
        final ExportUnit wizard = ExportUnit.parseUnit(tmp1);
        // Missing names become empty strings, so a rebuilt target never holds a null database or
        // collection.
        final String database = Strings.nullToEmpty((String) map.get("database"));
        final String collection = Strings.nullToEmpty((String) map.get("collection"));
        // Cast directly, so the map must hold a UUID object or null, as toMap puts it.
        final UUID connectionId = (UUID) map.get("connectionId");
        // Default used when the map has no "insertionMode" entry.
        ConflictPolicy insertionMode = ConflictPolicy.OVERWRITE_EXISTING;

        DataMaskingUnit dmUnit2;
        // Any failure while parsing the masking unit leaves dmUnit2 null, so the target keeps the
        // fresh unit its constructor creates.
        try {
            final Map map2 = (Map) map.get("dmUnit");
            final DataMaskingJob job = new DataMaskingJob();
            dmUnit2 = DataMaskingUnit.fromMap(job, map2);
        }
        catch (Exception bs) {
            // Fall back to the default configuration
            dmUnit2 = null;
        }

        if (map.get("insertionMode") != null) {
            // An unknown name makes valueOf throw IllegalArgumentException, which is not caught
            // here.
            insertionMode = ConflictPolicy.valueOf((String) map.get("insertionMode"));
        }

        final ImportTarget importTarget = new ImportTarget(
            wizard, database, collection, connectionId, insertionMode);

        // Applied after construction; the parsed unit's target is not set to match the database
        // and collection just read.
        if (dmUnit2 != null) {
            importTarget.withDmUnit(dmUnit2);
        }

        return importTarget;
    }
}
