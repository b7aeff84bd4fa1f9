/*
 * Builds the MongoDB queries, aggregation stages and command objects that the query profiler runs
 * against a database's profile data, plus a few telemetry and display helpers. Pipeline templates
 * are read from classpath text resources on first use, cached in static fields, and parsed by
 * getPipeline, which picks a separate pipeline key for servers older than 3.6. For a selected
 * profile entry, held as a DocumentField2 tree, buildCommandMatch turns its generated command into
 * a $match that finds entries with the same command shape. buildOperationPipeline and
 * getQueryHashPipeline append the fetch template stages to such a match.
 * createCommandFromGenerated turns the same generated command into a runnable AggregateQuery or
 * FindQuery bound to a connection, and all members are static, so the cached texts are shared by
 * every caller.
 */
package t3.eldanex.gui.profiler.flags;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.BsonRegularExpression;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.eldanex.gui.intellishell.ProfilerResourceAnchor;
import t3.eldanex.gui.profiler.model.DurationFilter;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import app.utils.ConversionException;
import app.utils.MongoUtils;
import app.utils.NumberUtils;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.datefilter.DateRangeQuery;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;

public class QueryProfilerHelper {
    /**
     * Template texts cached after their first read; readResourceText never returns null, so a
     * missing resource is cached as an empty string and is not looked up again.
     */
    private static String groupByQueryText = null;
    private static String groupByQueryHashText = null;
    private static String fetchByQueryHashText = null;
    private static String fetchAggregateByQueryText = null;
    private static String fetchFindQueryByQueryText = null;

    public static final int MAX_RESULTS = 1000;

    /** Get group by query. */
    public static String getGroupByQuery() {
        // The first call reads the resource and later calls return the cached text; the other
        // template getters below follow the same pattern.
        if (groupByQueryText == null) {
            groupByQueryText = readResourceText("/t3/eldanex/queryprofiler/group_by_query.txt");
        }

        return groupByQueryText;
    }

    /** Get group by query hash. */
    public static String getGroupByQueryHash() {
        if (groupByQueryHashText == null) {
            groupByQueryHashText = readResourceText("/t3/eldanex/queryprofiler/group_by_query_hash.txt");
        }
        return groupByQueryHashText;
    }

    /** Get fetch aggregate by query. */
    public static String getFetchAggregateByQuery() {
        if (fetchAggregateByQueryText == null) {
            fetchAggregateByQueryText = readResourceText("/t3/eldanex/queryprofiler/fetch_aggregate_by_query.txt");
        }
        return fetchAggregateByQueryText;
    }

    /** Get fetch find query by query. */
    public static String getFetchFindQueryByQuery() {
        if (fetchFindQueryByQueryText == null) {
            fetchFindQueryByQueryText = readResourceText("/t3/eldanex/queryprofiler/fetch_find_query_by_query.txt");
        }
        return fetchFindQueryByQueryText;
    }

    /** Get fetch by query hash. */
    public static String getFetchByQueryHash() {
        if (fetchByQueryHashText == null) {
            fetchByQueryHashText = readResourceText("/t3/eldanex/queryprofiler/fetch_by_query_hash.txt");
        }
        return fetchByQueryHashText;
    }

    /**
     * Utility method to parse JSON to a Document
     *
     * @param json - the string to parse
     * @return a Document created from the JSON
     */
    public static Document parseDocument(String json) {
        Document filter;
        ExtendedJsonParser parser = new ExtendedJsonParser();
        try {
            // On a ParseException2 the stack trace is printed and an empty Document is returned,
            // so callers see a document with no keys rather than an exception.
            filter = DocumentConverter.toDocument(parser.parseSimple(json, false));
        } catch (ParseException2 e1) {
            e1.printStackTrace();
            filter = new Document();
        }

        return filter;
    }

    /** Read included resource text. */
    public static String readResourceText(String path) {
        // A blank path short-circuits to an empty string without touching the classpath.
        if (StringUtils.isBlank(path)) {
            return "";
        }

        String result = "";
        // The path is resolved against the ProfilerResourceAnchor class, so a leading slash looks
        // it up from the classpath root; a missing resource leaves in null and the result empty.
        try (InputStream in = ProfilerResourceAnchor.class.getResourceAsStream(path)) {
            if (in != null) {
                result = IOUtils.toString(in, Charset.forName("UTF-8"));
                // Carriage returns are dropped so files saved with CRLF line endings yield the
                // same text as LF files.
                result = result.replace("\r", "");
            }
        } catch (IOException e) { // ignored
        }

        return result;
    }

    /** Build query planner document. */
    public static Document buildQueryPlannerDocument(String fullName, DocumentField2 docField) {
        // An empty document is returned when docField is null or when the generated command has no
        // collection child.
        Document queryPlanner = new Document();

        // document should not be null
        if (null == docField) {
            return queryPlanner;
        }

        // only when the generated command names a collection
        if (null != docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName()) &&
                null != docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName()).getChild("collection")) {
            // The namespace is fullName joined to the collection with a dot, e.g. fullName "shop"
            // and collection "orders" give "shop.orders"; winningPlan and executionStats are both
            // converted from the execution-stats field, which is cast to ObjectField.
            String fName = fullName + "." + docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName()).getChild("collection").getValue();
            queryPlanner.append("queryPlanner", new Document().append("winningPlan", DocumentConverter.toDocument((ObjectField) docField.getField(SlowQueryColumn.EXECUTION_STATS.getFieldName())))
                    .append("namespace", fName))
                    .append("executionStats", DocumentConverter.toDocument((ObjectField) docField.getField(SlowQueryColumn.EXECUTION_STATS.getFieldName())));
        }

        return queryPlanner;
    }

    /**
     * Get aggregation pipeline.
     *
     * @param version - the MongoDB version
     * @param query   - The current query text document
     * @return the pipeline stages
     */
    public static List getPipeline(ServerVersion version, String query) {
        // The key read from the template defaults to "pipeline"; a null version is treated like a
        // server of 3.6 or newer.
        String pipeline = "pipeline";
        if (null != version && version.isOlderThan(ServerVersion.of(3, 6))) {
            // older servers use a separate pipeline
            pipeline = "pipelineForLowerVersionsOfMongoDB";
        }

        Document filter = parseDocument(query);

        // When the chosen key is absent the "pipeline" key is read instead, so an old server with
        // a template lacking the lower-version key still gets the standard stages;
        // Document.getList gives null if that key is missing too.
        if (null != filter && filter.containsKey(pipeline)) {
            return filter.getList(pipeline, Document.class);
        }

        if (null != filter) {
            // use default pipeline
            return filter.getList("pipeline", Document.class);
        }

        return Collections.emptyList(); // return empty pipeline
    }


    /** Sort by timestamp. */
    public static Document getSortByTimestamp() {
        // Descending on ts, so the newest profile entries come first.
        return new Document().append("$sort", new Document().append("ts", -1));
    }

    /**
     * Slow query filter is a condition used to filter slow queries from the profile collection.
     */
    public static Document getSlowQueryFilter() {
        // All three conditions must hold: the entry is a query op or carries a non-empty find or
        // aggregation field, its namespace does not contain system.profile, and it took more than
        // 100 ms. For example, an entry with millis 100 is excluded and one with millis 101 is
        // kept.
        Document document = new Document();

        document.append("$and",
                Arrays.asList(new Document()
                                .append("$or",
                                        Arrays.asList(new Document().append("op", new Document().append("$eq", "query")),
                                                new Document().append("originatingCommand.find", new Document("$exists", true).append("$ne", "")),
                                                new Document().append("command.aggregation", new Document("$exists", true).append("$ne", "")),
                                                new Document().append("originatingCommand.aggregation", new Document("$exists", true).append("$ne", "")))),
                        new Document()
                                .append("ns", new Document().append("$not", new BsonRegularExpression(".*system\\.profile"))),
                        new Document().append("millis", new Document().append("$gt", 100))));

        return document;
    }

    /** Build ns match. */
    public static Document buildNamespaceMatch(List collections, String database, String collection) {
        // The literal "All collections" selects every collection: each name in collections is
        // prefixed with database, e.g. database "shop" and ["a","b"] give $in ["shop.a","shop.b"],
        // and collections must then be non-null. Any other non-null name matches one namespace,
        // and a null collection yields null, which callers must treat as no stage.
        if ((null != collection) && ("All collections".equals(collection))) {
            List namespaces = new ArrayList<>();

            for (Iterator iter = collections.iterator(); iter.hasNext(); ) {
                namespaces.add(database + "." + (String) iter.next());
            }

            return new Document().append("$match", new Document().append("ns", new Document().append("$in", namespaces)));
        } else if (null != collection) {
            return new Document().append("$match", new Document().append("ns", new Document().append("$eq", database + "." + collection)));
        } else {
            return null;
        }
    }

    /** Namespace (ns) match. */
    public static Document getNamespaceMatch(String fullName) {
        // Expects an already qualified namespace such as "shop.orders".
        return new Document().append("$match", new Document().append("ns", new Document().append("$eq", fullName)));
    }

    /** Match duration (ts). */
    public static Document buildDurationMatch(String durationFilter) {
        // The duration name is looked up through DurationFilter, prefixed with "#", and resolved
        // by DateRangeQuery in the display time zone; the resolved text is parsed as a document
        // and becomes the condition on ts.
        Document durationQuery = parseDocument(new DateRangeQuery(AppProperties.getInstance().getDateDisplayTz()).resolve("#" + DurationFilter.getDurationFilter(durationFilter).getDuration()));
        if (null != durationQuery) {
            return new Document().append("$match", new Document().append("ts", durationQuery));
        }

        return null;
    }

    /** Query pipeline based on queryHash for profiler. */
    public static List getQueryHashPipeline(ServerVersion version, DocumentField2 docField) {
        List result = new ArrayList<>();

        // docField must be non-null. With a queryHash the stage matches that exact hash; without
        // one it matches entries lacking queryHash, and the empty string is formatted into the
        // template.
        String queryHash = "";
        if ((null != docField.getField("queryHash"))) {
            queryHash = (String) docField.getField("queryHash").getValue();
            result.add((new Document()).append("$match",
                new Document().append("queryHash",
                    new Document().append("$eq", queryHash))));
        } else {
            result.add((new Document()).append("$match",
                new Document().append("queryHash",
                    new Document().append("$exists", false))));
        }

        // The hash is substituted into the fetch-by-hash template through String.format before
        // parsing, so the template's format specifiers receive it; the parsed stages follow the
        // $match.
        result.addAll(getPipeline(version, String.format(getFetchByQueryHash(), queryHash)));

        return result;
    }

    /** Build operation (op) pipeline for profiler. */
    public static List buildOperationPipeline(ServerVersion version, DocumentField2 docField) {
        List result = new ArrayList<>();
        List commandMatch = buildCommandMatch(version, docField);
        // A null from buildCommandMatch means the generated command could not be classified, and
        // the whole pipeline is abandoned as null.
        if (commandMatch == null) {
            return null;
        }

        result.addAll(commandMatch);
        // The operation-category field must be present, since it is dereferenced without a check;
        // it picks which fetch template follows the command match, and any category other than
        // "aggregation" or "query" returns null, discarding the match built so far.
        String operation = (String) docField.getField(SlowQueryColumn.OPERATION_CATEGORY.getFieldName()).getValue();
        if ("aggregation".equals(operation)) {
            result.addAll(getPipeline(version, getFetchAggregateByQuery()));
        } else if ("query".equals(operation)) {
            result.addAll(getPipeline(version, getFetchFindQueryByQuery()));
        } else {
            return null;
        }

        return result;
    }

    /** Build command match (original and generated). */
    public static List buildCommandMatch(ServerVersion version, DocumentField2 docField) {
        // Without a generated command there is nothing to compare, so null is returned.
        if (!docField.hasField(SlowQueryColumn.GENERATED_COMMAND.getFieldName())) {
            return null;
        }

        String commandType = null;
        List docFields = docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName()).getChildren();
        // The first child named filter or pipeline decides the command kind, so a command holding
        // both is classified by whichever comes first.
        for (Iterator iter = docFields.iterator(); iter.hasNext(); ) {
            DocumentField df = (DocumentField) iter.next();
            if ("filter".equals(df.getName())) {
                commandType = "query";
                break;
            } else if ("pipeline".equals(df.getName())) {
                commandType = "aggregate";
                break;
            }
        }

        if (null == commandType) {
            return null;
        }

        // older servers use a separate command field
        String command = null != version && version.isOlderThan(ServerVersion.of(3, 6)) ? "query" : "command";

        // Two parallel condition lists are built, one on originatingCommand fields and one on the
        // profiler's own command fields, and the final $match accepts an entry when either list
        // fully matches; originalAndJsonCommandsList records which command keys were seen.
        if ("aggregate".equals(commandType)) {
            List originalCommandsList = new ArrayList();
            List jsonCommandsList = new ArrayList();
            List originalAndJsonCommandsList = new ArrayList();
            for (Iterator iter = docFields.iterator(); iter.hasNext(); ) {
                DocumentField df = (DocumentField) iter.next();
                if ("collection".equals(df.getName())) {
                    Object value = df.getValue();
                    if (value instanceof String) {
                        String query = (String) value;
                        // Each condition uses $eq, so strings, booleans and documents must match
                        // the stored value exactly, and for documents that includes key order. The
                        // collection name is recorded under the key "aggregate".
                        originalCommandsList.add(new Document().append("originatingCommand.aggregate", new Document().append("$eq", query)));
                        jsonCommandsList.add(new Document().append("command.aggregate", new Document().append("$eq", query)));
                        originalAndJsonCommandsList.add("aggregate");
                    }
                }
                // Each stage is cast to ObjectField and converted to a Document so the whole stage
                // list can be compared by equality.
                if ("pipeline".equals(df.getName()) && df.getValue() instanceof ArrayList) {
                    List pipeline = (List) ((ArrayList) df.getValue()).stream()
                            .map(e -> DocumentConverter.toDocument((ObjectField) e)).collect(Collectors.toList());
                    originalCommandsList.add(new Document().append("originatingCommand.pipeline", new Document().append("$eq", pipeline)));
                    jsonCommandsList.add(new Document().append("command.pipeline", new Document().append("$eq", pipeline)));
                    originalAndJsonCommandsList.add("pipeline");
                }
                if ("allowDiskUse".equals(df.getName())) {
                    Object value = df.getValue();
                    if (value instanceof Boolean) {
                        Boolean allowDiskUse = (Boolean) value;
                        originalCommandsList.add(new Document().append("originatingCommand.allowDiskUse", new Document().append("$eq", allowDiskUse)));
                        jsonCommandsList.add(new Document().append("command.allowDiskUse", new Document().append("$eq", allowDiskUse)));
                        originalAndJsonCommandsList.add("allowDiskUse");
                    }
                }
                // A collation is recorded only when it is an ObjectField, so a scalar collation
                // value is treated as absent.
                if ("collation".equals(df.getName()) && df instanceof ObjectField) {
                    Document collation = DocumentConverter.toDocument((ObjectField) df);
                    originalCommandsList.add(new Document().append("originatingCommand.collation", new Document().append("$eq", collation)));
                    jsonCommandsList.add(new Document().append("command.collation", new Document().append("$eq", collation)));
                    originalAndJsonCommandsList.add("collation");
                }
                // A hint may be an index specification held as an ObjectField or a plain value
                // such as an index name; if toBsonHint throws, the key is not recorded and falls
                // into the absent-key set below.
                if ("hint".equals(df.getName())) {
                    Object hintObject;
                    if (df instanceof ObjectField) {
                        hintObject = DocumentConverter.toDocument((ObjectField) df);
                    } else {
                        hintObject = df.getValue();
                    }
                    if (null != hintObject) {
                        try {
                            BsonValue hint = MongoUtils.toBsonHint(hintObject);
                            originalCommandsList.add(new Document().append("originatingCommand.hint", new Document().append("$eq", hint)));
                            jsonCommandsList.add(new Document().append("command.hint", new Document().append("$eq", hint)));
                            originalAndJsonCommandsList.add("hint");
                        } catch (Exception ignore) {
                            // skip the hint if it cannot be converted
                        }
                    }

                }
            }

            // Keys never seen must be absent, so the match is exact on the command's shape; e.g. a
            // command with only collection and pipeline adds $exists false for allowDiskUse,
            // collation and hint in both lists.
            Collection subtract = CollectionUtils.subtract(Arrays.asList("pipeline", "aggregate", "allowDiskUse", "collation", "hint"), originalAndJsonCommandsList);
            subtract.forEach(key -> {
                originalCommandsList.add(new Document().append("originatingCommand." + key, new Document().append("$exists", false)));
                jsonCommandsList.add(new Document().append(command + "." + key, new Document().append("$exists", false)));
            });
            // The result is a single stage: $match with $or over the $and of the
            // originatingCommand conditions and the $and of the command conditions.
            return Arrays.asList(new Document().append("$match", new Document().append("$or",
                            Arrays.asList(
                                    new Document().append("$and", originalCommandsList),
                                    new Document().append("$and", jsonCommandsList)
                            )
                    ))
            );
        } else if ("query".equals(commandType)) {
            // Same scheme for find commands, except that these conditions are read under "query"
            // instead of "command" on servers older than 3.6.
            List originalCommandsList = new ArrayList();
            List jsonCommandsList = new ArrayList();
            List originalAndJsonCommandsList = new ArrayList();

            for (Iterator iter = docFields.iterator(); iter.hasNext(); ) {
                DocumentField df = (DocumentField) iter.next();
                if ("filter".equals(df.getName()) && df instanceof ObjectField) {
                    Document filter = DocumentConverter.toDocument((ObjectField) df);
                    // An empty filter is compared as an empty document, so only entries whose
                    // stored filter is also empty match.
                    originalCommandsList.add(new Document().append("originatingCommand.filter", new Document().append("$eq", filter.size() == 0 ? new Document() : filter)));
                    jsonCommandsList.add(new Document().append(command + ".filter", new Document().append("$eq", filter.size() == 0 ? new Document() : filter)));
                    originalAndJsonCommandsList.add("filter");
                }
                // The collection name is recorded under "find", the key that names the collection
                // in a find command.
                if ("collection".equals(df.getName())) {
                    Object value = df.getValue();
                    if (value instanceof String) {
                        String query = (String) value;
                        originalCommandsList.add(new Document().append("originatingCommand.find", new Document().append("$eq", query)));
                        jsonCommandsList.add(new Document().append(command + ".find", new Document().append("$eq", query)));
                        originalAndJsonCommandsList.add("find");
                    }
                }
                if ("sort".equals(df.getName()) && df instanceof ObjectField) {
                    Document sort = DocumentConverter.toDocument((ObjectField) df);
                    originalCommandsList.add(new Document().append("originatingCommand.sort", new Document().append("$eq", sort)));
                    jsonCommandsList.add(new Document().append(command + ".sort", new Document().append("$eq", sort)));
                    originalAndJsonCommandsList.add("sort");
                }
                // limit and skip are compared with the raw field value, with no numeric
                // conversion.
                if ("limit".equals(df.getName())) {
                    originalCommandsList.add(new Document().append("originatingCommand.limit", new Document().append("$eq", df.getValue())));
                    jsonCommandsList.add(new Document().append(command + ".limit", new Document().append("$eq", df.getValue())));
                    originalAndJsonCommandsList.add("limit");
                }
                if ("skip".equals(df.getName())) {
                    originalCommandsList.add(new Document().append("originatingCommand.skip", new Document().append("$eq", df.getValue())));
                    jsonCommandsList.add(new Document().append(command + ".skip", new Document().append("$eq", df.getValue())));
                    originalAndJsonCommandsList.add("skip");
                }
                if ("allowDiskUse".equals(df.getName()) && df.getValue() instanceof Boolean) {
                    boolean allowDiskUse = ((Boolean) df.getValue());
                    originalCommandsList.add(new Document().append("originatingCommand.allowDiskUse", new Document().append("$eq", allowDiskUse)));
                    jsonCommandsList.add(new Document().append(command + ".allowDiskUse", new Document().append("$eq", allowDiskUse)));
                    originalAndJsonCommandsList.add("allowDiskUse");
                }
                if ("projection".equals(df.getName()) && df instanceof ObjectField) {
                    Document projection = DocumentConverter.toDocument((ObjectField) df);
                    originalCommandsList.add(new Document().append("originatingCommand.projection", new Document().append("$eq", projection)));
                    jsonCommandsList.add(new Document().append(command + ".projection", new Document().append("$eq", projection)));
                    originalAndJsonCommandsList.add("projection");
                }
                if ("collation".equals(df.getName()) && df instanceof ObjectField) {
                    Document collation = DocumentConverter.toDocument((ObjectField) df);
                    originalCommandsList.add(new Document().append("originatingCommand.collation", new Document().append("$eq", collation)));
                    jsonCommandsList.add(new Document().append(command + ".collation", new Document().append("$eq", collation)));
                    originalAndJsonCommandsList.add("collation");
                }
                if ("hint".equals(df.getName())) {
                    Object hintObject;
                    if (df instanceof ObjectField) {
                        hintObject = DocumentConverter.toDocument((ObjectField) df);
                    } else {
                        hintObject = df.getValue();
                    }
                    if (null != hintObject) {
                        try {
                            BsonValue hint = MongoUtils.toBsonHint(hintObject);
                            originalCommandsList.add(new Document().append("originatingCommand.hint", new Document().append("$eq", hint)));
                            jsonCommandsList.add(new Document().append(command + ".hint", new Document().append("$eq", hint)));
                            originalAndJsonCommandsList.add("hint");
                        } catch (Exception ignore) {
                            // skip the hint if it cannot be converted
                        }
                    }
                }
            }

            // Example: a find with only collection and filter requires sort, limit, skip,
            // allowDiskUse, projection, collation and hint to be absent.
            Collection subtract = CollectionUtils.subtract(Arrays.asList("filter", "find", "sort", "limit", "skip", "allowDiskUse", "projection", "collation", "hint"), originalAndJsonCommandsList);
            subtract.forEach(key -> {
                originalCommandsList.add(new Document().append("originatingCommand." + key, new Document().append("$exists", false)));
                jsonCommandsList.add(new Document().append(command + "." + key, new Document().append("$exists", false)));
            });

            return Arrays.asList(new Document().append("$match", new Document().append("$or",
                            Arrays.asList(
                                    new Document().append("$and", originalCommandsList),
                                    new Document().append("$and", jsonCommandsList)
                            )
                    ))
            );
        } else {
            return null;
        }
    }


    public static CollectionInfo createCommandFromProfile(Connection3 connection, String namespace, DocumentField2 docField) {
        CollectionInfo queryCommand = null;
        // Only an entry with a generated command yields a command object, otherwise null is
        // returned; the field is cast to ObjectField.
        if (null != docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName())) {
            // Generated
            queryCommand = createCommandFromGenerated(namespace, connection, (ObjectField) docField.getField(SlowQueryColumn.GENERATED_COMMAND.getFieldName()));
        }
        return queryCommand;
    }

    public static CollectionInfo createCommandFromGenerated(String namespace, Connection3 connection, ObjectField root) {
        String commandType = null;
        String collection = null;
        CollectionInfo queryCommand = null;
        // Returns null for a null root, and below for a root with no filter or pipeline child.
        if (null == root) {
            return null;
        }

        // This loop does not stop early, so the last filter or pipeline child decides the kind.
        // The collection comes from a find, aggregate or collection child cast to String, and
        // stays null if none exists.
        for (DocumentField child : (List<DocumentField>) root.getChildren()) {
            if ("filter".equals(child.getName())) {
                commandType = "query";
            } else if ("pipeline".equals(child.getName())) {
                commandType = "aggregate";
            } else if ("find".equals(child.getName()) || "aggregate".equals(child.getName()) || "collection".equals(child.getName())) {
                collection = (String) child.getValue();
            }
        }

        if (null == commandType) {
            return null;
        }

        if ("aggregate".equals(commandType)) {
            List pipeline = new ArrayList();
            // Options are accumulated on an AggregationOptions builder; allowDiskUse is applied
            // only when its value is a Boolean.
            AggregationOptions.Builder builder = AggregationOptions.builder();
            BsonValue hint = null;
            for (DocumentField child : (List<DocumentField>) root.getChildren()) {
                // Each stage is cast to ObjectField without a check before conversion to a
                // Document.
                if ("pipeline".equals(child.getName()) && child.getValue() instanceof ArrayList) {
                    for (Object stage : (ArrayList) child.getValue()) {
                        pipeline.add(DocumentConverter.toDocument((ObjectField) stage));
                    }
                }
                if ("allowDiskUse".equals(child.getName())) {
                    Object value = child.getValue();
                    if (value instanceof Boolean) {
                        Boolean allowDiskUse = (Boolean) value;
                        builder.allowDiskUse(allowDiskUse);
                    }
                }
                if ("collation".equals(child.getName()) && child instanceof ObjectField) {
                    Document parsed = DocumentConverter.toDocument((ObjectField) child);
                    try {
                        // An invalid collation is skipped and the aggregation is built without
                        // one.
                        builder.collation(MongoUtils.toCollation(parsed));
                    } catch (ConversionException ignore) {
                        // ignore an invalid collation
                    }
                }
                if ("hint".equals(child.getName())) {
                    Object hintObject;
                    if (child instanceof ObjectField) {
                        hintObject = DocumentConverter.toDocument((ObjectField) child);
                    } else {
                        hintObject = child.getValue();
                    }
                    if (null != hintObject) {
                        try {
                            hint = MongoUtils.toBsonHint(hintObject);
                        } catch (Exception ignore) {
                            // skip the hint if it cannot be converted
                        }
                    }
                }
            }
            // The hint is set on the query rather than the options, and only when toBsonHint
            // succeeded.
            AggregateQuery aggregateQuery = AggregateQuery.createWithPipeline(namespace, collection, pipeline, builder.build());
            aggregateQuery.setConnection(connection);
            if (null != hint) {
                aggregateQuery.setHint(hint);
            }
            queryCommand = aggregateQuery;
        } else if ("query".equals(commandType)) {
            // Defaults describe an unconstrained find: empty filter, sort and projection, limit
            // and skip 0, allowDiskUse false, no collation or hint.
            Document filter = new Document();
            Document sort = new Document();
            Document projection = new Document();
            int limit = 0;
            int skip = 0;
            boolean allowDiskUse = false;
            BsonValue hint = null;
            Collation collation = null;

            for (DocumentField child : (List<DocumentField>) root.getChildren()) {
                if ("filter".equals(child.getName()) && child instanceof ObjectField) {
                    filter = DocumentConverter.toDocument((ObjectField) child);
                }
                if ("projection".equals(child.getName()) && child instanceof ObjectField) {
                    projection = DocumentConverter.toDocument((ObjectField) child);
                }
                if ("sort".equals(child.getName()) && child instanceof ObjectField) {
                    sort = DocumentConverter.toDocument((ObjectField) child);
                }
                if ("limit".equals(child.getName())) {
                    // The value must be a Number; NumberUtils.clampToType converts it to Integer,
                    // e.g. for a Long value read from the profile entry.
                    Number value = (Number) child.getValue();
                    limit = (Integer) NumberUtils.clampToType(Integer.class, value);
                }
                if ("skip".equals(child.getName())) {
                    Number value = (Number) child.getValue();
                    skip = (Integer) NumberUtils.clampToType(Integer.class, value);
                }
                if ("allowDiskUse".equals(child.getName()) && child.getValue() instanceof Boolean) {
                    allowDiskUse = ((Boolean) child.getValue());
                }
                if ("collation".equals(child.getName()) && child instanceof ObjectField) {
                    Document parsed = DocumentConverter.toDocument((ObjectField) child);
                    try {
                        collation = MongoUtils.toCollation(parsed);
                    } catch (ConversionException ignore) {
                        // ignore an invalid collation
                    }
                }
                if ("hint".equals(child.getName())) {
                    Object hintObject;
                    if (child instanceof ObjectField) {
                        hintObject = DocumentConverter.toDocument((ObjectField) child);
                    } else {
                        hintObject = child.getValue();
                    }
                    if (null != hintObject) {
                        try {
                            hint = MongoUtils.toBsonHint(hintObject);
                        } catch (Exception ignore) {
                            // skip the hint if it cannot be converted
                        }
                    }
                }
            }
            // The chained calls build one FindQuery; collation and hint are applied only when
            // present, and the connection is attached last.
            FindQuery findQuery = FindQuery.create(namespace, collection).find2(filter, projection).sort2(sort).limit2(limit).skip2(skip).allowDiskUse(allowDiskUse);
            if (null != collation) {
                findQuery.collation2(collation);
            }
            if (null != hint) {
                findQuery.hint(hint);
            }
            findQuery.setConnection(connection);
            queryCommand = findQuery;
        }
        return queryCommand;


    }

    public static ProfilerFilter parseProfilingStatus(Document profilingStatus) {
        if (null == profilingStatus) {
            // A null status returns null.
            return null;
        }
        // The status becomes a field tree: "was" holds the profiling level converted to Integer,
        // and the optional "filter" subtree defaults to an empty DocumentField2.
        DocumentField2 documentField2 = DocumentConverter.toFieldTree(profilingStatus);
        Integer was = null;
        DocumentField2 filter = new DocumentField2();
        if (documentField2.hasField("was")) {
            was = (Integer) NumberUtils.clampToType(Integer.class, (Number) documentField2.getField("was").getValue());
        }
        if (documentField2.hasField("filter")) {
            filter = documentField2.getField("filter").asDocumentField2();
        }
        // A status without "was" cannot be interpreted, so ProfilerException is thrown with
        // UNABLE_TO_GET_PROFILING_STATUS.
        if (null == was) {
            throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
        }
        // Any level of 1 or more counts as enabled, e.g. was 0 gives false while was 1 or 2 gives
        // true.
        return new ProfilerFilter(was >= 1, filter);
    }

    public static void logProfilerPermission(byte permission) {
        // The permission byte is tested against the ProfilerFlags checks in this order, and only
        // the first matching check logs an event; when none match, the no-permission event is
        // logged.
        if (ProfilerFlags.isAll(permission)) {
            TelemetryLogger.INSTANCE.logQueryProfilerWithViewAndEdit();
        } else if (ProfilerFlags.isWrite(permission)) {
            TelemetryLogger.INSTANCE.logQueryProfilerWithViewOnly();
        } else if (ProfilerFlags.isCommand(permission)) {
            TelemetryLogger.INSTANCE.logQueryProfilerWithEditOnly();
        } else {
            TelemetryLogger.INSTANCE.logQueryProfilerWithNoPermission();
        }
    }

    public static void logProfilerServerKind(Connection3 connection) {
        // Replica sets are split by direct connection, then sharded clusters are checked, and any
        // other connection counts as standalone; a null connection logs nothing, and a replica-set
        // connection is never reported as sharded because its branches come first.
        if (null != connection && connection.isReplicaSet() && !connection.isDirectConnection()) {
            TelemetryLogger.INSTANCE.logQueryProfilerOpenedInReplicaset();
        } else if (null != connection && connection.isReplicaSet() && connection.isDirectConnection()) {
            TelemetryLogger.INSTANCE.logQueryProfilerOpenedInReplicasetDirectConnection();
        } else if (null != connection && connection.isSharded()) {
            TelemetryLogger.INSTANCE.logQueryProfilerOpenedInShardedCluster();
        } else if (null != connection) {
            TelemetryLogger.INSTANCE.logQueryProfilerOpenedInStandaloneServer();
        }
    }

    public static StyleRange createStyleRange(String query) {
        StyleRange styleRange = new StyleRange();
        // A non-null query gets a range that bolds its whole text from offset 0; a null query
        // returns a StyleRange with no fields set.
        if (null != query) {
            styleRange.start = 0;
            styleRange.length = query.length();
            styleRange.fontStyle = SWT.BOLD;
        }
        return styleRange;
    }

}
