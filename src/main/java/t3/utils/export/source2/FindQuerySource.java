/*
 * Exports the result of one find query on a collection. The filter, projection, sort, skip, limit,
 * disk-use flag and collation are stored as given. buildScript renders them as shell text for
 * display, and buildConfig turns the filter, projection, sort, skip and limit into a FindQuery for
 * export and schema scans. enumerateSources adds the incremental filter and sort and the document
 * cap before wrapping the query in one ExportJob. create does the same for schema scans, with
 * limits set by the scan mode. toMap and createFindQuery round-trip all seven settings.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppFeature;
import app.utils.IndexSpecType;
import app.utils.MongoUtils;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.pylo.ResumePoint;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.extjson.writers.ConfigurableJsonFormatter;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.datefilter.JsonDocuments;
import t3.utils.datefilter.ParseException2;

public class FindQuerySource extends CollectionSource
{
    /**
     * Query, projection and sort are JSON text, which buildConfig passes to FindQuery and isValid
     * parses. Collation and allowDiskUse reach buildScript and the map form but not buildConfig.
     */
    private String query;
    private String projection;
    private String sort;
    private int skip;
    private int limit;
    private boolean allowDiskUse;
    private String collation;

    public FindQuerySource(UUID connectionId, String databaseName, String collectionName,
                           String query,
                           String projection,
                           String sort,
                           int skip,
                           int limit,
                           boolean allowDiskUse,
                           String collation
    )
    {
        super(connectionId, databaseName, collectionName);

        this.query = query;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.allowDiskUse = allowDiskUse;
        this.collation = collation;
    }

    @Override
    public boolean isScriptable()
    {
        return (true);
    }

    @Override
    public boolean isPreviewable()
    {
        return (true);
    }

    @Override
    public String buildScript()
    {
        // Collation is parsed from its text form here, so a source's script can carry a collation
        // that the export query does not use.
        return (IndexSpecType.buildFindScript(collectionName, getQuery(), getProjection(), getSort(), getSkip(), getLimit(), isAllowDiskUse(), MongoUtils.parseCollation(getCollation())));
    }

    @Override
    public String formatQuery() throws Exception
    {
        // Only the filter is formatted, not the projection or sort. A parse error propagates to
        // the caller.
        ExtendedJsonParser parser = new ExtendedJsonParser();

        DocumentField2 df2 = parser.parseSimple(getQuery(), true);
        final ConfigurableJsonFormatter formatter = new ConfigurableJsonFormatter(false);
        return (formatter.convert(df2).text);
    }

    @Override
    public String getDatabaseName()
    {
        return (databaseName);
    }

    @Override
    public String getCollectionName()
    {
        return (collectionName);
    }

    public String getQuery()
    {
        return query;
    }

    public String getProjection()
    {
        return projection;
    }

    public String getSort()
    {
        return sort;
    }

    public int getSkip()
    {
        return skip;
    }

    public int getLimit()
    {
        return limit;
    }

    public boolean isAllowDiskUse()
    {
        return allowDiskUse;
    }

    public String getCollation()
    {
        return collation;
    }


    public void setQuery(String query)
    {
        this.query = query;
    }

    public void setProjection(String projection)
    {
        this.projection = projection;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public void setSkip(int skip)
    {
        this.skip = skip;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setAllowDiskUse(boolean allowDiskUse)
    {
        this.allowDiskUse = allowDiskUse;
    }

    public void setCollation(String collation)
    {
        this.collation = collation;
    }

    @Override
    public String getDisplayName()
    {
        // The display name is the script with every newline and run of tabs removed, so "a\n\t\tb"
        // becomes "ab". Spaces are kept.
        String q = buildScript();
        String q2 = q.replace("\n", "").replaceAll("(\t)+", "");
        return (q2);
    }

    @Override
    public String getTreeLabel()
    {
        return (super.getTreeLabel() + " > Find query");
    }

    @Override
    public StyledString getStyledLabel()
    {
        return (super.getStyledLabel().append(" > Find query"));
    }

    @Override
    public String getTypeName()
    {
        return ("Find Query");
    }

    @Override
    public String getDescription()
    {
        return ("Result of the specified find query");
    }

    @Override
    public Path resolveFilePath(String replacement)
    {
        Connection4 connection = getConnection();
        String connectionName = connection == null ?  "unspecified" : connection.getName();

        // The path is connection/database/collection/find_query. Each part has reserved characters
        // replaced, and the connection and collection names also go through sanitizeFileName, but
        // the database name does not.
        return (Paths
                .get(
                        NameValidator.replaceReservedChars(sanitizeFileName(connectionName, replacement), replacement),
                        NameValidator.replaceReservedChars(databaseName, replacement),
                        NameValidator.replaceReservedChars(sanitizeFileName(collectionName, replacement), replacement),
                        "find_query"
                )
        );
    }

    @Override
    public Path resolveFolderPath(String replacement)
    {
        Connection4 connection = getConnection();
        String connectionName = connection == null ?  "unspecified" : connection.getName();

        // The folder is only the connection name, with reserved characters replaced but without
        // sanitizeFileName.
        return (Paths
                .get(
                        NameValidator.replaceReservedChars(connectionName, replacement)
                )
        );
    }

    @Override
    public boolean isFolderExport()
    {
        return true;
    }

    private ExportJob createJob(Connection3 connection, boolean refresh, FindQuery query, boolean persistent)
    {
        return (new ExportJob(connection, query, refresh, persistent));
    }

    private FindQuery buildDefaultConfig() throws Exception
    {
        return buildConfig(query);
    }

    /**
     * The query parameter shadows the field, so enumerateSources can pass a rewritten filter.
     * Projection, sort, skip and limit still come from the fields.
     */
    private FindQuery buildConfig(String query) throws Exception
    {
        FindQuery config = FindQuery.create(getDatabaseName(), getCollectionName());
        config.findJson(query, projection);
        config.skip2(skip);
        config.sortJson(sort);
        config.limit2(limit);

        return (config);
    }

    @Override
    public List enumerateSources(ExportRequest capture) throws Exception
    {
        FindQuery query = buildDefaultConfig();

        String incrementalField = capture.getIncrementalField();
        ResumePoint resumePoint = capture.getSyncState();
        // Incremental mode needs a non-empty field name. Otherwise the query is left as built.
        if (capture.isIncremental() && !Strings.isNullOrEmpty(incrementalField))
        {
            // The resume point is used only when it records the same field. The ascending sort
            // below is added either way.
            if ((resumePoint != null) && incrementalField.equals(resumePoint.getFieldName()))
            {
                if (resumePoint.isEncrypted())
                {
                    // restrict the filter to documents past the last synced value
                    Document previous = query.getFilter();

                    Document next;
                    // An empty filter becomes {field: {$gt: v}}, and a non-empty one is combined
                    // with it. For example, field "ts", value 5 and filter {a: 1} give {$and:
                    // [{ts: {$gt: 5}}, {a: 1}]}. The value is spliced into the JSON text as is, so
                    // it must already be a valid extended JSON literal.
                    if (previous.isEmpty())
                    {
                        Document rhs = DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple("{ $gt :" + resumePoint.getFieldValue() + " }", false));
                        next = new Document(incrementalField, rhs);
                    }
                    else
                    {
                        Document rhs = DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple("{ $gt :" + resumePoint.getFieldValue() + " }", false));
                        next = new Document("$and", Arrays.asList(new Document(incrementalField, rhs), previous));
                    }

                    // The FindQuery is rebuilt from the combined filter, so projection, sort, skip
                    // and limit are applied again from the fields.
                    query = buildConfig(next.toJson());
                }
            }
            // Documents are sorted ascending on the incremental field, which matches the $gt bound
            // on the same field.
            query.sort2(new Document(incrementalField, 1));
        }

        Logger.debug("find query: " + query.getQueryString());
        // A limited export is capped at DataMaskingUtils.documentLimit. A limit of 0 counts as
        // unlimited and takes the cap, and any other limit takes the smaller value. With a cap of
        // 100, limit 0 becomes 100 and limit 500 becomes 100.
        if (capture.isLimited())
        {
            if (query.getLimit() == 0)
            {
                query.limit2(DataMaskingUtils.documentLimit);
            }
            else
            {
                query.limit2(Math.min(query.getLimit(), DataMaskingUtils.documentLimit));
            }
        }
        // A single job with an empty name is returned. It uses the request's connection provider
        // and its sampled and lazy flags.
        return (Collections.singletonList(new Pair("", new ExportJob(capture.getConnectionProvider(), query, capture.isSampled(), capture.isLazy()))));
    }

    @Override
    public ScanResult create(Connection3 connection, ScanSettings options)
    {
        ExportJob job = null;
        try
        {
            // A null connection skips all work, and null is returned.
            if (connection != null)
            {
                FindQuery query = buildDefaultConfig();

                // in quick mode the number of scanned documents is capped
                if (query.getLimit() <= 0)
                {
                    if (options.getScanMode() == ScanMode.QUICK)
                        query.limit2(options.getNumDocsToScan());
                }
                else
                {
                    int limit = options.getScanMode() == ScanMode.QUICK
                            ? Math.min(query.getLimit(), options.getNumDocsToScan())
                            : query.getLimit();
                    query.limit2(limit);
                }

                // The job always refreshes. It is persistent when more than 1000 documents are to
                // be scanned or the mode is FULL.
                job = createJob(connection, true, query, (options.getNumDocsToScan() > 1000) || (options.getScanMode() == ScanMode.FULL));
            }
        }
        catch (Exception e)
        {
            // Any failure, including a JSON error from buildConfig, is logged, and the method
            // returns null.
            Logger.error(e, "Failed to read schema");
        }
        return (job);
    }

    @Override
    public Map toMap()
    {
        Map res = super.toMap();
        res.put("type", ExportNodeType.FIND_QUERY.name());
        res.put("query", query);
        res.put("projection", projection);
        res.put("sort", sort);
        res.put("skip", skip);
        res.put("limit", limit);
        res.put("allowDiskUse", allowDiskUse);
        res.put("collation", collation);

        return (res);
    }

    public static FindQuerySource createFindQuery(UUID connectionId, Map map)
    {
        String databaseName = (String)map.get("databaseName");
        String collectionName = (String)map.get("collectionName");
        String query = (String)map.get("query");
        String projection = (String)map.get("projection");
        String sort = (String)map.get("sort");
        // The int casts unbox Integer values, so a missing skip or limit throws
        // NullPointerException. allowDiskUse falls back to false when absent.
        int skip = (int)map.get("skip");
        int limit = (int)map.get("limit");
        boolean allowDiskUse = (boolean)map.getOrDefault("allowDiskUse", false);
        String collation = (String)map.get("collation");

        return
                new FindQuerySource(
                        connectionId, databaseName, collectionName,
                        query, projection, sort, skip, limit,
                        allowDiskUse, collation);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return (true);
        }
        if (o == null || getClass() != o.getClass())
        {
            return (false);
        }
        if (!super.equals(o))
        {
            return (false);
        }
        FindQuerySource that = (FindQuerySource)o;
        // allowDiskUse and collation are not compared, so sources that differ only in those two
        // settings are equal and hash alike.
        return (skip == that.skip &&
                limit == that.limit &&
                Objects.equals(query, that.query) &&
                Objects.equals(projection, that.projection) &&
                Objects.equals(sort, that.sort));
    }

    @Override
    public int hashCode()
    {
        return (Objects.hash(super.hashCode(), query, projection, sort, skip, limit));
    }

    @Override
    public boolean isValid()
    {
        // The first parse failure leaves the try block, so the list holds at most one error. The
        // source is valid only if all three JSON texts parse, and exceptions other than
        // ParseException2 propagate.
        List list = new ArrayList();
        try
        {
            JsonDocuments.parseJson(query);
            JsonDocuments.parseJsonSimple(projection);
            JsonDocuments.parseJsonChecked(sort);
        }
        catch (ParseException2 e)
        {
            list.add(e);
        }

        return (list.isEmpty());
    }

    @Override
    public boolean isQuerySource()
    {
        return (true);
    }

    @Override
    public boolean isSchemaOnly()
    {
        return (false);
    }

    @Override
    public String getSuffix()
    {
        return ("Find query");
    }

    @Override
    public ExportNodeType getSourceType()
    {
        return (ExportNodeType.FIND_QUERY);
    }

    @Override
    public AppFeature getAppFeature()
    {
        return (AppFeature.EXPORT_FIND_QUERY);
    }
}
