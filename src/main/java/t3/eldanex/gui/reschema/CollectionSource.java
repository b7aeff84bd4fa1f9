/*
 * Describes a migration source that reads one collection of one database on a stored connection,
 * and turns scan requests into queries. fetchLimited picks a find or aggregate query by scan mode
 * and wraps it in an ExportJob, while fetchAll does the same for the whole collection. The
 * display, summary and description getters combine the connection name with the database and
 * collection names. toMap and fromMap store only the collection name beyond the base class map,
 * with the connection id and database passed back in on load.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.license2.DebugSettings;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.utils.datefilter.ParseException2;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

public class CollectionSource extends MigrationSource {
    private String collectionName;

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, SourceType.SINGLE_COLLECTION);
        this.collectionName = collectionName;
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public ScanResult fetchLimited(Connection3 sourceConnection, ScanMode scanMode, int limit) {
        CollectionInfo query;
        switch (scanMode) {
            // Descending _id order returns the documents with the highest ids first, capped at
            // limit.
            case LAST:
                try {
                    // add last sort with the ID field
                    query = FindQuery.create(databaseName, collectionName)
                            .sortJson("{ _id: -1 }").limit2(limit);
                } catch (ParseException2 e) {
                    // fall back to an unsorted, unlimited query
                    query = FindQuery.create(databaseName, collectionName);
                }
                break;
            // FIRST and QUICK share a find capped at limit with no sort applied.
            case FIRST:
            case QUICK:
                query = FindQuery.create(databaseName, collectionName)
                        .limit2(limit);
                break;
            // RANDOM builds an aggregation with a single $sample stage whose size is the limit;
            // e.g. limit 200 gives the stage { $sample: { size: 200 } }.
            case RANDOM:
                final AggregateQuery aggregateQuery = AggregateQuery.create(databaseName, collectionName);
                final Document documentSampleStage = new Document();
                documentSampleStage.append("size", limit);
                aggregateQuery.addStage("$sample", documentSampleStage);
                query = aggregateQuery;
                break;
            // FULL and DO_NOT_SCAN both land here and get an uncapped find of the whole
            // collection.
            default:
                query = FindQuery.create(databaseName, collectionName);
                break;
        }

        // The final flag, the one fetchAll names show, is true when the limit exceeds 1000 or the
        // mode is FULL; e.g. QUICK with 200 passes false, while FIRST with 5000 passes true.
        return new ExportJob(sourceConnection, query, true, limit > 1000 || scanMode == ScanMode.FULL);
    }

    @Override
    public ScanResult fetchAll(Connection3 conn, boolean show) {
        final FindQuery query = FindQuery.create(databaseName, collectionName);

        // limit scan size on developer settings
        if (DebugSettings.shouldShowTrialDialog()) {
            // Under the trial check a full fetch stops at 1000 documents, the same figure
            // fetchLimited uses as its threshold.
            query.limit2(1000);
        }

        return new ExportJob(conn, query, true, show);
    }

    /**
     * Falls back to a fixed message when getConnection returns null, so display names can still be
     * built without a connection.
     */
    private String connectionName() {
        final Connection4 connection = getConnection();
        final String name
                = connection != null ? connection.getName() : "Connection no longer exists";
        return name;
    }

    @Override
    public String getDisplayName() {
        return connectionName() + " > " + databaseName + " > " + collectionName;
    }

    @Override
    public StyledString getStyledName() {
        // Same three parts as getDisplayName, but the database and collection come from the base
        // class's styled labels.
        return new StyledString(connectionName())
                .append(" > ")
                .append(getPrimaryStyledLabel()).append(" > ")
                .append(getSecondaryStyledLabel());
    }

    @Override
    public Map toMap() {
        // Adds the collection key to the base class map; fromMap reads that key back.
        final Map map = super.toMap();
        map.put("collection", collectionName);
        return map;
    }

    public static CollectionSource fromMap(Map map, UUID connectionId, String databaseName) {
        // A missing key yields a null collection name here rather than an error.
        final String collectionName = (String) map.get("collection");

        return new CollectionSource(connectionId, databaseName, collectionName);
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String getSummary() {
        return collectionName;
    }

    @Override
    public String getSubtitle() {
        // Shows Not Connected when no connection is found, otherwise the connection's name.
        return getConnection() == null
                ? "Not Connected"
                : getConnection().getName();
    }

    @Override
    public String getPrimaryName() {
        return databaseName;
    }

    @Override
    public String getSecondaryName() {
        return collectionName;
    }

    @Override
    public String getPrimaryDescription() {
        return formatPrimaryElement(getConnection());
    }

    @Override
    public String getSecondaryDescription() {
        return formatSecondaryElement(getConnection());
    }

    @Override
    public String getTooltip() {
        // This source supplies no tooltip.
        return null;
    }
}
