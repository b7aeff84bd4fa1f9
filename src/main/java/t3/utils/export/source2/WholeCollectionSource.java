/*
 * Export source for one entire MongoDB collection, producing server-side queries instead of
 * holding documents. enumerateSources builds a find query for export, optionally sorted by an
 * incremental field and filtered past a saved resume point, while create builds a find query or a
 * $sample aggregation for schema scans, chosen by the scan mode. Both wrap the query in an
 * ExportJob run through the given connection. Unlike the cursor and selected-document sources,
 * fromMap does not mark the result stale, and only the location needs saving since documents are
 * queried on demand.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.pylo.ResumePoint;
import t3.utils.uuid.DocumentConverter;

/**
 * Export source for a complete MongoDB collection.
 */
public class WholeCollectionSource extends t3.utils.export.source2.CollectionSource {
    public WholeCollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }


    @Override
    public boolean isCollection(){return true;}
    @Override
    public String getDatabaseName() { return databaseName; }
    @Override
    public String getCollectionName() {return collectionName;}
    @Override
    public String getDisplayName() { return getTreeLabel(); }
    @Override
    public String getTypeName() { return "Collection";}
    @Override
    public String getDescription() { return "Single collection"; }

    @Override
    public Path resolveFilePath(String extension) {
        // Reserved characters are replaced before sanitizing, and the path is
        // connection/database/collection with no extra leaf, unlike the cursor and
        // selected-document sources.
        var collName = NameValidator.replaceReservedChars(collectionName, extension);
        if(StringUtils.isBlank(collName)) collName = collName.replaceAll(" ", extension);
        var connName = sanitizeFileName(getConnectionName(), extension);
        var collection =  sanitizeFileName(collName, extension);
        return Paths.get(NameValidator.replaceReservedChars(connName, extension), NameValidator.replaceReservedChars(databaseName, extension), collection);
    }

    @Override
    public Path resolveFolderPath(String extension) {
        // The folder path is just the cleaned connection name.
        return Paths.get(NameValidator.replaceReservedChars(getConnectionName(), extension));
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    private FindQuery getCollectionRef(){
        return FindQuery.create(getDatabaseName(), getCollectionName());
    }

    @Override
    public List enumerateSources(ExportRequest request) throws ParseException2 {
        FindQuery q = FindQuery.create(getDatabaseName(), getCollectionName());

        String incrementalField = request.getIncrementalField();
        ResumePoint resumePoint = request.getSyncState();
        // Incremental mode needs both the flag and a non-empty field name; otherwise the whole
        // collection is read with no sort.
        if(request.isIncremental() && !Strings.isNullOrEmpty(incrementalField)){
            if(resumePoint!=null){
                // continue after the last synced value of the incremental field
                if(incrementalField.equals(resumePoint.getFieldName()) && resumePoint.isEncrypted()) {
                    Document d = new Document();
                    // The resume value is inserted as raw extended JSON text, so it must already
                    // be a valid literal; with field seq and value 42 the filter becomes {seq:
                    // {$gt: 42}}.
                    d.append(incrementalField, DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple("{ $gt :"+resumePoint.getFieldValue()+" }", false)));
                    q.findJson(d.toJson(), "");
                    // Skip and limit are reset to 0 so the filtered query returns every newer
                    // document; a limited request still caps it below.
                    q.skip2(0);
                    q.limit2(0);
                    Logger.debug("PYLO query: "+d.toJson());
                }
            }
            // Ascending sort on the incremental field puts the highest exported value last.
            q.sort2(new Document(incrementalField, 1));
        }
        Logger.debug("find query: "+q.getQueryString());
        // Runs after the incremental setup, so a limited request overrides the zero limit set
        // above with DataMaskingUtils.documentLimit.
        if(request.isLimited()) q.limit2(DataMaskingUtils.documentLimit);

        // A single unnamed entry wraps the query with the request's connection provider and its
        // sampled and lazy flags.
        return Collections.singletonList(new Pair("", new ExportJob(request.getConnectionProvider(), q, request.isSampled(), request.isLazy())));
    }

    public boolean matches(UUID connectionId, String databaseName, String collectionName) {
        UUID myConnectionId = getConnectionId();
        String myDatabaseName = getDatabaseName();
        String myCollectionName = getCollectionName();

        // Each part is null-aware: two nulls match, a null and a value do not, so a source with no
        // connection id matches a call passing null but not one passing an id.
        boolean connectionMatch = (myConnectionId == null && connectionId == null) || (myConnectionId != null && myConnectionId.equals(connectionId));

        boolean databaseMatch = (myDatabaseName == null && databaseName == null) || (myDatabaseName != null && myDatabaseName.equals(databaseName));

        boolean collectionMatch = (myCollectionName == null && collectionName == null) || (myCollectionName != null && myCollectionName.equals(collectionName));

        return connectionMatch && databaseMatch && collectionMatch;
    }

    @Override
    public ScanResult create(Connection3 connectionRef, ScanSettings scanSettings) {
        ExportJob job = null;
        // Without a connection no job is built and null is returned.
        if(connectionRef!=null) {
            CollectionInfo ref = null;
            switch (scanSettings.getScanMode()) {
                case FULL:
                    ref = FindQuery.create(getDatabaseName(), getCollectionName());
                    break;
                // FIRST and LAST sort by _id ascending or descending and keep N documents, where N
                // is numDocsToScan.
                case FIRST:
                    ref = FindQuery.create(getDatabaseName(), getCollectionName()).sort2(new Document("_id", 1)).limit2(scanSettings.getNumDocsToScan());
                    break;
                case LAST:
                    ref = FindQuery.create(getDatabaseName(), getCollectionName()).sort2(new Document("_id", -1)).limit2(scanSettings.getNumDocsToScan());
                    break;
                case RANDOM:
                    // RANDOM samples N documents with a $sample aggregation stage instead of a
                    // find query.
                    AggregateQuery aggQuery = AggregateQuery.create(getDatabaseName(), getCollectionName());

                    // Add $sample stage with size parameter
                    Document sampleStage = new Document();
                    sampleStage.append("size", scanSettings.getNumDocsToScan());
                    aggQuery.addStage("$sample", sampleStage);

                    ref = aggQuery;
                    break;
                default:
                    // Any other mode takes the first N documents with no sort.
                    ref = FindQuery.create(getDatabaseName(), getCollectionName()).limit2(scanSettings.getNumDocsToScan());
                    break;
            }

            // The third argument is always true; the fourth is true for FULL scans or when N
            // exceeds 1000, so FIRST with 500 gives false and with 5000 gives true.
            job = new ExportJob(connectionRef, ref, true, scanSettings.getNumDocsToScan() > 1000 || scanSettings.getScanMode()==ScanMode.FULL);
        }
        return job;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("type", ExportNodeType.COLLECTION.name());
        return map;
    }

    /**
     * Only the names are read from the map; the connection id is passed in by the caller, and
     * unlike CursorSource the result is not marked stale.
     */
    public static WholeCollectionSource fromMap(UUID connectionId, Map map) {
        var databaseName = (String) map.get("databaseName");
        var collectionName = (String) map.get("collectionName");
        return new WholeCollectionSource(connectionId, databaseName, collectionName);
    }

    @Override
    public boolean isServerBacked() {
        return true;
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.COLLECTION;
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.EXPORT_ENTIRE_COLLECTION;
    }
}
