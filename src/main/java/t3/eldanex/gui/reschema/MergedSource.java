/*
 * Represents a source that reads one collection and joins other collections into its documents
 * through $lookup stages of an aggregation pipeline. The stored lookup documents become the first
 * pipeline stages in insertion order; fetchAll runs that pipeline as is, while fetchLimited
 * appends stages picked by the scan mode, and both wrap the query in an ExportJob. toMap and
 * restore carry the source collection and lookup list through a plain map, and the other methods
 * build labels from the connection name, database, collection and lookup count.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.common.license2.DebugSettings;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.mapping.aggregate.AggregateQuery;

public class MergedSource
extends MigrationSource {
    /**
     * Each element is a Document used as one $lookup stage body; the public constructor starts the
     * list with one, and addLookup appends more.
     */
    private List lookups = new ArrayList();
    public String sourceCollection;

    public MergedSource(UUID connectionId, String database, String sourceCollection, Document lookup) {
        super(connectionId, database, SourceType.MERGE);
        this.sourceCollection = sourceCollection;
        this.lookups.add(lookup);
    }

    /**
     * Used by restore: takes the given list as the lookups rather than copying it.
     */
    private MergedSource(UUID connectionId, String database, String sourceCollection, List lookups) {
        super(connectionId, database, SourceType.MERGE);
        this.sourceCollection = sourceCollection;
        this.lookups = lookups;
    }

    /**
     * Builds a fresh query on each call, so stages added by fetchLimited never pile up across
     * calls.
     */
    private AggregateQuery buildAggregation() {
        AggregateQuery query = AggregateQuery.create(this.databaseName, this.sourceCollection);
        for (Document lookup : (List<Document>) this.lookups) {
            query.addStage("$lookup", lookup);
        }
        // This cap comes right after the lookups and ahead of any stage fetchLimited adds, so
        // sampling or sorting then works on at most 1000 documents.
        if (DebugSettings.shouldShowTrialDialog()) {
            query.addStage("$limit", 1000);
        }
        return query;
    }

    @Override
    public ScanResult fetchLimited(Connection3 connection, ScanMode mode, int thousands) {
        AggregateQuery query = this.buildAggregation();
        switch (mode) {
            // $sample draws the requested count directly, e.g. thousands = 500 gives the stage
            // body { size: 500 }.
            case RANDOM: {
                Document randomFilter = new Document();
                randomFilter.append("size", (Object)thousands);
                query.addStage("$sample", randomFilter);
                break;
            }
            // No break here: after sorting by _id descending, LAST falls through to the shared
            // $limit, so it keeps the highest _id values. FULL and any other mode add no stage.
            case LAST: {
                query.addStage("$sort", new Document("_id", -1));
            }
            case QUICK: 
            case FIRST: {
                query.addStage("$limit", thousands);
                break;
            }
            default:
                break;
        }
        // The last ExportJob argument is true when more than 1000 documents are asked for or the
        // mode is FULL; e.g. FIRST with 500 passes false.
        return new ExportJob(connection, query, true, thousands > 1000 || mode == ScanMode.FULL);
    }

    @Override
    public ScanResult fetchAll(Connection3 connection, boolean includeSystemData) {
        return new ExportJob(connection, this.buildAggregation(), true, includeSystemData);
    }

    private String getConnectionName() {
        Connection4 conn = this.getConnection();
        return conn != null ? conn.getName() : "Connection no longer exists";
    }

    @Override
    public String getDisplayName() {
        // Pluralises "collection" only for more than one lookup, e.g. 1 gives "(merged with 1
        // collection)" and 3 gives "(merged with 3 collections)".
        return this.getConnectionName() + " > " + this.databaseName + " > " + this.sourceCollection + " (merged with " + this.lookups.size() + " collection" + (this.lookups.size() > 1 ? "s" : "") + ")";
    }

    @Override
    public StyledString getStyledName() {
        return new StyledString(this.getConnectionName()).append(" > ").append(this.getPrimaryStyledLabel()).append(" > ").append(this.getSecondaryStyledLabel()).append(" (merged with " + this.lookups.size() + " collection" + (this.lookups.size() > 1 ? "s" : "") + ")");
    }

    @Override
    public Map toMap() {
        // Adds the source collection and lookups to the type, database and connection ID keys
        // written by MigrationSource; the map holds this source's own list object, not a copy.
        Map map = super.toMap();
        map.put("sourceCollection", this.sourceCollection);
        map.put("lookups", this.lookups);
        return map;
    }

    /**
     * Counterpart of toMap, reached from MigrationSource.fromMap for any type other than a single
     * collection.
     */
    public static MergedSource restore(Map map, UUID connectionId, String database) {
        String collection = (String)map.get("sourceCollection");
        List lookups = (List)map.get("lookups");
        return new MergedSource(connectionId, database, collection, lookups);
    }

    @Override
    public String getCollectionName() {
        return this.sourceCollection;
    }

    @Override
    public String getSummary() {
        return this.lookups.size() + " collections";
    }

    public void addLookup(Document document) {
        this.lookups.add(document);
    }

    @Override
    public String getSubtitle() {
        return this.getConnection().getName();
    }

    @Override
    public String getPrimaryName() {
        return this.databaseName;
    }

    @Override
    public String getSecondaryName() {
        return this.sourceCollection + " (merged with " + this.lookups.size() + " collection" + (this.lookups.size() > 1 ? "s" : "") + ")";
    }

    @Override
    public String getPrimaryDescription() {
        return this.formatPrimaryElement(this.getConnection());
    }

    @Override
    public String getSecondaryDescription() {
        return this.formatSecondaryElement(this.getConnection());
    }

    @Override
    public String getTooltip() {
        return null;
    }
}
