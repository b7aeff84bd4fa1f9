package t3.utils.mapping.aggregate;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.ConversionException;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.mongo.MongoResult;

/**
 * Holds an aggregation pipeline with its options and hint, and can run, explain, count and copy
 * it.
 */
public class AggregateQuery extends CollectionInfo {
    private com.mongodb.AggregationOptions options;
    private BsonValue hint;
    private boolean legacyMode;
    /**
     * Every add and remove changes this list directly, and getPipeline hands out this same list
     * instead of a copy.
     */
    private List pipeline;
    /**
     * Maps shorthand names to the Document instances that are also in the pipeline, so a
     * registered stage can be changed in place.
     */
    private Map stagesByName = new HashMap();
    // Static empty options.
    private static final AggregationOptions defaultOptions =
                                            AggregationOptions.builder().build();

    /** Creates an AggregateQuery for the specified collection in the given database using the default options.
     *
     * @param database a valid MongoDB database name.
     * @param collection a collection name on the specified database.
     * @return the AggregateQuery with an empty pipeline using the default options.
     */
    public static AggregateQuery create(String database, String collection) {
        return new AggregateQuery(database, collection, new ArrayList(), defaultOptions,
                false, null);
    }

    /** Creates an AggregateQuery for the specified collection in the given database using the given options with the
     * prepopulated <code>pipeline</code>
     *
     * @param database a valid MongoDB database name.
     * @param collection a collection name on the specified database.
     * @param pipeline the stages of the aggregation pipeline
     * @param options the aggregation options to apply when executing the aggregation pipeline.
     * @return the AggregateQuery with a prepopulated pipeline using the given options.
     */
    public static AggregateQuery createWithPipeline(String database, String collection, List pipeline,
                                                    AggregationOptions options) {
        return new AggregateQuery(database, collection, pipeline, options, false, null);
    }

    /** Creates a new AggregateQuery for the specified collection in the given database using the given options,
     * <code>legacyMode</code> setting and optional panel.
     *
     * @param dbName a valid MongoDB database name.
     * @param collectionName a collection name on the specified database.
     * @param aPipeline the initial pipeline to use.
     * @param options the aggregation options to apply when executing the aggregation pipeline.
     * @param legacyMode the legacy mode setting.
     * @param panel a panel whose entries are added to this query, or <code>null</code>.
     */
    protected AggregateQuery(String dbName, String collectionName, List aPipeline, AggregationOptions options,
                             boolean legacyMode, CallChain panel) {
        // The panel passed to super is always a new one built from the pipeline and options; the
        // panel argument is used only for its entries. Options must not be null, because execute
        // and getSize read them without checks.
        super((Connection3) null, dbName, collectionName, new CallChain(new QueryCall("aggregate", aPipeline,
                MongoUtils.aggregationOptionsToDocument(options))));

        this.pipeline = aPipeline;
        this.options = options;
        this.legacyMode = legacyMode;

        if (panel != null) {
            // Copies each entry of the supplied panel into this query.
            panel.forEach(this::addCall);
        }

        setCachedString("Aggregate Query");
    }

    /** Returns the BsonValue for the hint
     *
     * @return returns either a BSonString that represents the indexes named or a BsonDocument that holds the
     * indexes specification_document (not the name of the indexes)
     */
    public BsonValue getHint() {
        return hint;
    }

    /** Returns the hint as a Bson object
     *
     * @return returns a Bson object that holds either the index name under <code>$hint</code> or the indexes
     * specification_document, or <code>null</code> if no hint is set
     */
    public org.bson.conversions.Bson getHintDocument() {
        if (hint == null)
            return null;

        // An index name is wrapped as {$hint: name}. An index specification document is returned
        // unchanged.
        if (hint instanceof BsonString)
            return new Document("$hint", hint);
        else if (hint instanceof BsonDocument)
            return (BsonDocument)hint;
        else
            throw new java.lang.IllegalArgumentException(
                    "The hint must either be an index name or an index specification document");
    }

    /** Sets the hint to use for this aggregation query executed on the server.
     *
     * @param hint either an index name or an index specification document
     */
    public void setHint(BsonValue hint) {
        this.hint = hint;
    }

    /** Returns the aggregation options.
     *
     * @return the AggregateOptions object with the current settings.
     */
    public AggregationOptions getOptions() {
        return options;
    }

    /** Changes the aggregation options for this query.
     *
     * @param options the new aggregation options
     */
    public void setOptions(AggregationOptions options) {
        this.options = options;
    }

    /** Gets the legacy mode setting.
     *
     * @return true if legacy mode is enabled, or false otherwise.
     */
    public boolean isLegacyMode() {
        return legacyMode;
    }

    /** Returns the pipeline.  Changes made to the returned <code>List</code> will be reflected
     * in the underlying aggregation query.
     *
     * @return the current pipeline.
     * @see #addStage(String, Object)
     * @see #removeStage(String)
     */
    public List<Document> getPipeline() {
        return pipeline;
    }

    /** Adds a stage to the end of the pipeline.
     * If the stage key is not a known {@link AggregationStage} operator, a warning is logged.
     *
     * @param stageKey a pipeline operator, such as <code>$match</code>
     * @param stageValue the value for this operator, such as <code>{age: 18}</code>
     *
     * @return the newly added stage as a BSON document.
     */
    public Document addStage(String stageKey, Object stageValue) {
        // An unknown operator is only logged; the stage is still appended.
        AggregationStage stage = AggregationStage.fromOperatorName(stageKey);
        if (stage == null) {
            Logger.warn("unknown operator: " + stageKey);
        }
        // A string value for $merge is converted to the full stage by addRawStage
        if (stageKey.equals("$merge") && stageValue instanceof String) {
            // A $merge given as a bare string is expanded into the full stage form by addRawStage.
            return addRawStage(new Document().append(stageKey, stageValue));
        }
        Document ret = new Document(stageKey, stageValue);
        pipeline.add(ret);
        return ret;
    }

    /** Removes all stages with the specified key from the pipeline.
     * If the stage key is not a known {@link AggregationStage} operator, a warning is logged.
     *
     * @param stageKey a pipeline operator, such as <code>$match</code>
     *
     * @return true if at least one stage was removed from the pipeline, or false if nothing was removed.
     */
    public boolean removeStage(String stageKey) {
        Objects.requireNonNull(stageKey, "Cannot remove a null stage");

        AggregationStage stage = AggregationStage.fromOperatorName(stageKey);
        if (stage == null) {
            Logger.warn("unknown operator: " + stageKey);
        }

        // Removes every stage whose value for this key is non-null, so a stage that holds the key
        // with a null value is kept. Each element must be a Document or the cast throws.
        return pipeline.removeIf(stage1 -> ((Document)stage1).get(stageKey) != null);
    }

    /** Adds the raw document as a pipeline stage.  Callers are responsible for the substructure.  No checks are
     * performed on the syntax.
     *
     * @param stage a Document representing a syntactically valid, well formed stage.
     * @return the new stage as a BSON document.
     */
    public Document addRawStage(Document stage) {
        // Only a single-key {$merge: "collName"} is expanded through the driver's
        // Aggregates.merge. Any other document is appended as given.
        if (stage.keySet().size() == 1 && stage.containsKey("$merge") && stage.get("$merge") instanceof String) {
                BsonDocument mergeStage =
                        Aggregates.merge((String) stage.get("$merge")).toBsonDocument(BsonDocument.class,
                                MongoUtils.getCodecRegistry());
            Document converted = MongoUtils.toDocument(mergeStage);
            pipeline.add(converted);
            return converted;
        } else {
            pipeline.add(stage);
            return stage;
        }
    }

    /** Provides a convenient interface for accessing stages by using a shorthand name.
     * The stage is appended to the end of the pipeline and registered under the given name.
     *
     * @param stageName the name used to reference the stage.
     * @param stageKey a pipeline operator, such as <code>$match</code>
     * @param stageValue the value for this stage.
     */
    public void putStage(String stageName, String stageKey, Object stageValue) {
        Document stage = this.addStage(stageKey, stageValue);
        // A name used again replaces the earlier mapping, but the earlier stage stays in the
        // pipeline.
        stagesByName.put(stageName, stage);
    }

    /** Gets the contents of the stage under the assigned shorthand name.
     *
     * @param stageName the name for the stage that was assigned when the stage was added to the pipeline.
     *
     * @return the current stage with the assigned name.
     */
    public Document getStage(String stageName) {
        return (Document) stagesByName.get(stageName);
    }

    /** Adds a match stage to the pipeline.
     *
     * @param query the query to set as the match stage.  If a null or empty query is given, no
     *              <code>$match</code> stage is added and an empty document is registered under the name.
     * @return this AggregateQuery for chaining other stages.
     */
    public AggregateQuery match(Document query) {
        if (query == null || query.isEmpty()) {
            // Registers an empty document under "query" without adding a $match, so
            // getStage("query") never returns null after this call.
            stagesByName.put("query", new Document());
        } else {
            this.putStage("query", "$match", query);
        }
        return this;
    }

    /** Adds a project stage to the pipeline.
     *
     * @param projection the projection to set.  If <code>null</code> is given, nothing is added.
     * @return this AggregateQuery for chaining
     */
    public AggregateQuery project(Document projection) {
        if (projection != null) {
            this.putStage("projection", "$project", projection);
        }
        return this;
    }

    /** Adds a sort stage to the pipeline.
     *
     * @param sort the document specifying the requested <code>$sort</code> model.  If <code>null</code> is given,
     *             nothing is added.
     * @return this AggregateQuery for chaining the addition of other stages.
     */
    public AggregateQuery sort(Document sort) {
        if (sort != null) {
            this.putStage("sort", "$sort", sort);
        }
        return this;
    }

    /** Adds a <code>$skip</code> stage to the pipeline if the number is positive.
     *
     * @param number the number of items to skip.
     * @return this AggregateQuery object for chaining the addition of other stages.
     */
    public AggregateQuery skip(int number) {
        // Zero and negative counts add nothing, so skip(0) leaves the pipeline unchanged.
        if (number > 0) {
            this.putStage("skip", "$skip", number);
        }
        return this;
    }

    /** Adds a <code>$limit</code> stage to the pipeline if the number is positive.
     *
     * @param number the <code>$limit</code> parameter to the <code>$limit</code> pipeline stage.
     * @return this AggregateQuery object for chaining the addition of other stages.
     */
    public AggregateQuery limit(int number) {
        // Zero and negative counts add nothing, so limit(0) does not produce a $limit stage.
        if (number > 0) {
            this.putStage("limit", "$limit", number);
        }
        return this;
    }

    @Override
    public void applyNoCursorTimeout() {
    }

    /** Runs an aggregation pipeline. */
    @Override
    protected void buildIterable() {
        MongoCollection coll = getMongoCollection();
        BsonDocument hintDoc = null;
        // A hint that is neither a string nor a document is dropped here, whereas getHintDocument
        // throws for it.
        if (hint != null) {
            if (hint instanceof BsonString) {
                hintDoc = new BsonDocument("$hint", hint);
            } else if (hint instanceof BsonDocument) {
                hintDoc = (BsonDocument)hint;
            }
        }
        AggregateIterable ai =
                applyOptionsWithHint(coll.aggregate(this.pipeline), options, hintDoc);

        setIterable(ai);
    }

    /** Executes an explain command on current aggregation pipeline. */
    @Override
    public ExplainDocument explain(ActionMode mode) {
        // Explain builds its hint with getHintDocument, so an unsupported hint type throws here,
        // unlike execute.
        Document explainResponse = getMongoDatabase().runCommand(
                buildExplainCommand(getCollectionName(), pipeline, mode, getOptions(),
                        getHintDocument(), getConnection().getServerVersion()));
        // A failed explain is only logged; the failed response is still passed to ExplainDocument.
        if (!MongoResult.isOk(explainResponse)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }

        return ExplainDocument.parse(explainResponse, getConnection().getCache());
    }

    /**
     * The pipeline, collection name and mode must be non-null. The version must also be non-null,
     * because it is dereferenced below.
     */
    public static Document buildExplainCommand(String collectionName, List pipeline, ActionMode mode,
                                               AggregationOptions options, Bson hint, ServerVersion version) {
        Objects.requireNonNull(pipeline);
        Objects.requireNonNull(collectionName);
        Objects.requireNonNull(mode);
        Document command = new Document("aggregate", collectionName).append("pipeline", pipeline);

        if (options != null) {
            // Option fields are merged into the top level of the command, beside aggregate and
            // pipeline.
            command.putAll(MongoUtils.aggregationOptionsToDocument(options));
        }
        if (hint != null) {
            command.put("hint", hint);
        }
        // Adds an empty cursor document only when the options did not supply one.
        command.putIfAbsent("cursor", new Document());

        Document doc;
        // Servers before 3.6 take explain:true inside the aggregate command. Newer servers take
        // the command wrapped as {explain: cmd, verbosity}.
        if (version.isOlderThan(ServerVersion.of(3, 6))) {
            command.put("explain", true);
            doc = command;
        } else {
            doc = new Document("explain", command);
            doc.append("verbosity", mode.getVerbosity());
        }

        return doc;
    }

    /** Get the count of the total number of results returned by this aggregation, or 0.
     * Page count can be computed by using the page size specified in the query panel.
     *
     * @param timeout Set alternative timeout value, in milliseconds, for server-side query or operation
     * @return the total number of items included in the results.
     * @throws MongoExecutionTimeoutException when timeout is exceeded
     */
    @Override
    public long countWithTimeout(long timeout) throws MongoExecutionTimeoutException {
        // Returned when the query copy fails.
        final long RETVAL_IFDISCONN = 0;

        long numDocs = 0;
        Connection3 conn = getConnection();

        try {
            // create a copy of this aggregation query that reports just the count.
            AggregateQuery countQuery = copy();

            String aggrResultsFieldId = "count";
            // From 3.4 on $count is used. Older servers use a $group on null that sums 1 per
            // document into the same "count" field.
            if (conn.isVersionOrLater(ServerVersion.of(3, 4))) {
                // If the version of MongoDB supports the $count stage, use that.
                countQuery.addStage("$count", aggrResultsFieldId);
            } else {
                // Otherwise, group all values by null, and sum the field values together to calculate the count.
                Document aggStage =
                        new Document("_id", null).append(aggrResultsFieldId, new Document("$sum", 1));
                countQuery.addStage("$group", aggStage);
            }

            // $out and $merge are removed so that counting never writes to a collection. They are
            // removed after the count stage is appended.
            if (countQuery.removeStage("$out")) {
                Logger.debug("AggregateQuery::getSize: Removed $out operator from aggregation pipeline");
            }

            if (countQuery.removeStage("$merge")) {
                Logger.debug("AggregateQuery::getSize: Removed $merge operator from aggregation pipeline");
            }

            MongoCollection coll = getMongoCollection();
            AggregationOptions aggregationOptions = getOptions();

            long thresh = aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS);

            // Use the given timeout if no limit is set or if it is shorter than the current one.
            if ((thresh == 0) || ((timeout != 0) && (timeout < thresh))) {
                aggregationOptions = builderFrom(aggregationOptions)
                        .maxTime(timeout, TimeUnit.MILLISECONDS)
                        .build();
            }

            AggregateIterable aggregate = applyOptionsWithHint(coll.aggregate(countQuery.getPipeline()),
                    aggregationOptions, getHintDocument());

            // We expect the result to be either a single record holding the count value or empty (if the count query
            // doesn't return any matches).
            MongoCursor it = aggregate.iterator();
            // An empty result means no documents matched, so the count stays 0.
            if (it.hasNext()) {
                Document result = (Document) it.next();
                if (result.containsKey(aggrResultsFieldId)) {
                    // Numbers returned from MongoDB are either Integers, Longs, or Doubles.
                    numDocs = ((Number) result.get(aggrResultsFieldId)).longValue();
                }
            }
        } catch (CloneNotSupportedException e) {
            numDocs = RETVAL_IFDISCONN;
        };
        return numDocs;
    }



    /** Aggregate queries have more properties to validate.  Otherwise, no differences in validation.
     *
     * @return true if the current context is sufficient to run the query, or false if not.
     */
    @Override
    protected boolean isStateValid() {
        // The first call must be the aggregate call, as FindQuery requires a find.
        return super.isStateValid() && getFirstCall().isAggregate();
    }


    /**
     * Creates a copy of this query with copies of the options, the pipeline list and the named stages.
     *
     * @return a new AggregateQuery.
     */
    public AggregateQuery copy() throws CloneNotSupportedException {
        // The cast depends on copyAsBase in this class returning an AggregateQuery.
        AggregateQuery clone = (AggregateQuery)super.copyCursor();
        try {
            // The options are copied, so changing them on the clone does not affect this query.
            clone.options = MongoUtils.copyAggregationOptions(options);
        } catch (ConversionException e) {
            Logger.error("Unexpected parsing error when cloning aggregation options.");
            throw new CloneNotSupportedException();
        }
        clone.legacyMode = this.legacyMode;
        // ArrayList.clone and HashMap.clone are guaranteed to be shallow copies here.
        clone.pipeline = (List) ((ArrayList) pipeline).clone();
        clone.stagesByName = (Map) ((HashMap) stagesByName).clone();
        return clone;
    }

    /** Describes the nature of the kind of data for this query instance.
     *
     * @return a short descriptive label primarily for use in debugging.
     */
    @Override
    public String getQueryString() {
        return "{ aggregation pipeline }";
    }

    /**
     * Checks every known stage of the pipeline against the server version of the given connection.
     * Unknown operators are logged as warnings.
     *
     * @param source the connection to the db and server to check against.
     */
    @Override
    public void onConnect(Connection3 source) {
        for (Iterator iterator = pipeline.iterator(); iterator.hasNext(); ) {
            Document stageEntry = (Document) iterator.next();
            Set<String> pipeStages = stageEntry.keySet();

            // Technically there should only be one stage per element.
            String operatorName = pipeStages.iterator().next();
            AggregationStage stage = AggregationStage.fromOperatorName(operatorName);
            if (stage == null) {
                Logger.warn("unknown operator: " + operatorName);
            } else {
                // Throws on the first stage that the server version cannot run; later stages are
                // not checked.
                if (stage.isInCompatibleVersion(source.getServerVersion())) {
                    ServerVersion minMongoServerVersion = stage.getMinMongoServerVersion();
                    throw new RuntimeException(String.format(
                            "This query can only be executed on MongoDB server version %s or later.",
                            minMongoServerVersion.getVersionString()
                    ));
                }
            }
        }
    }

    /** Calculates the minimum server requirement for MongoDB to accept this query.
     *
     * @return a string representation of the minimum version.
     */
    public String minimumServerVersion() {
        // The floor is 2.0, and it is raised to the highest minimum version among the known
        // stages. Unknown stages are skipped.
        ServerVersion minVersion = ServerVersion.of(2,0);
        for (Iterator it = pipeline.iterator(); it.hasNext(); ) {
            Document stageEntry = (Document) it.next();
            Set<String> stageStageNames = stageEntry.keySet();
            String stageName = stageStageNames.iterator().next();
            AggregationStage stage = AggregationStage.fromOperatorName(stageName);
            if ((stage != null) && stage.getMinMongoServerVersion().isAfter(minVersion)) {
                minVersion = stage.getMinMongoServerVersion();
            }
        }
        return minVersion.getVersionString();
    }

    /** Indicates if the pipeline is empty or not.
     *
     * @return true if there are no stages in the current pipeline, or false if there's at least one stage present.
     */
    public boolean isEmpty() {
        return this.pipeline.isEmpty();
    }

    /** Applies the <code>AggregationOptions</code> object settings to the <code>AggregationIterable</code>
     *
     * @param aggregationIterable the <code>AggregationIterable</code> that is being prepared for aggregation.
     * @param options the options to use when running the aggregation.
     *
     * @return the modified <code>AggregateIterable</code> with the options applied.
     */
    public static AggregateIterable applyOptions(AggregateIterable aggregationIterable,
                                                 AggregationOptions options) {
        return applyOptionsWithHint(aggregationIterable, options, null);
    }

    /** Applies the <code>AggregationOptions</code> object settings to the <code>AggregationIterable</code>
     *  along with a hint
     *
     * @param aggregationIterable the <code>AggregationIterable</code> that is being prepared for aggregation.
     * @param options the options to use when running the aggregation.
     * @param hint the index hint, or <code>null</code>
     *
     * @return the modified <code>AggregateIterable</code> with the options applied.
     */
    public static AggregateIterable applyOptionsWithHint(AggregateIterable aggregationIterable,
                                                 AggregationOptions options, Bson hint) {

        Objects.requireNonNull(aggregationIterable);
        // Options must be non-null; the iterable is changed in place and also returned.
        Objects.requireNonNull(options);

        aggregationIterable.allowDiskUse(options.getAllowDiskUse());
        // maxTime is always applied, and 0 means no limit.
        aggregationIterable.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);

        // Set these values if and only if they have values to set, otherwise let the java driver handle defaults.
        if (options.getBatchSize() != null) {
            aggregationIterable.batchSize(options.getBatchSize());
        }

        if (options.getBypassDocumentValidation() != null) {
            aggregationIterable.bypassDocumentValidation(options.getBypassDocumentValidation());
        }

        if (options.getCollation() != null) {
            aggregationIterable.collation(options.getCollation());
        }

        if (hint != null) {
            aggregationIterable.hint(hint);
        }

        return aggregationIterable;
    }

    /** Creates a builder prefilled with the settings of the given aggregation options.
     */
    private static AggregationOptions.Builder builderFrom(AggregationOptions options) {
        // Carries over batch size, allowDiskUse, maxTime, bypassDocumentValidation and collation,
        // so that getSize can override maxTime alone.
        return AggregationOptions.builder()
                .batchSize(options.getBatchSize())
                .allowDiskUse(options.getAllowDiskUse())
                .maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                .bypassDocumentValidation(options.getBypassDocumentValidation())
                .collation(options.getCollation());

    }



    /**
     * Returns a copy of this query.
     * @return a new <code>AggregateQuery</code>.
     */
    @Override
    public CollectionInfo copyCursor() throws CloneNotSupportedException {
        // All three copy methods go through copy, and copy itself starts from super.copyAsBase,
        // not from this override.
        return this.copy();
    }

    /**
     * Returns a copy of this query.
     * @return a new <code>AggregateQuery</code>.
     */
    public Query copyAsSpec() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Returns a copy of this query.
     * @return a new <code>AggregateQuery</code>.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
