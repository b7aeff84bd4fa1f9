/*
 * Builds a MongoDB find on one collection from a chain of named calls. A find call carrying the
 * filter and an optional projection always comes first, followed by option calls such as sort,
 * limit or hint. The builder methods append calls and return this for chaining, and the accessors
 * read arguments back by name. buildIterable turns the chain into a driver FindIterable, applies
 * each option call in order and then the inherited offset. count and explain rebuild the query
 * from the accessors.
 */
package t3.utils.mapping.aggregate;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ConversionException;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import t3.utils.datefilter.JsonDocuments;
import t3.utils.datefilter.ParseException2;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.mongo.MongoResult;

/**
 * Represents a find query on a single collection, built from a chain of cursor method calls.
 */
public class FindQuery extends CollectionInfo {
    /**
     * May be null; when set, copyQuery casts it to HashSet, so it must be one.
     */
    private Set names;

    public static FindQuery create(String database, String collection) {
        return new FindQuery((Connection3) null, database, collection, null, null);
    }

    public static FindQuery createWithConnection(Connection3 connection, String database, String collection) {
        return new FindQuery(connection, database, collection, null, null);
    }

    public static FindQuery createWithCalls(String database, String collection, CallChain calls) {
        return new FindQuery((Connection3) null, database, collection, calls, null);
    }

    public static FindQuery createWithCallsAndNames(String database, String collection, CallChain calls, Set names) {
        return new FindQuery((Connection3) null, database, collection, calls, names);
    }

    protected FindQuery(Connection3 connection, String database, String collection, CallChain calls, Set names) {
        super(connection, database, collection, calls);
        this.names = names;
        setCachedString(StringUtils.trimToEmpty(getQueryString()));
    }

    @Override
    public Query addCall(QueryCall call) {
        // An empty chain gets an empty find call first, so the first call is always find, which
        // isStateValid checks after every change. The nested call comes back into this method but
        // stops there, because its call is a find.
        if (hasNoCalls() && !call.isFind()) {
            super.call("find", new Document());
        }
        Query q = super.addCall(call);
        // The query string is read from the first call, so it is refreshed after each addition.
        setCachedString(getQueryString());
        return q;
    }

    /**
     * Sets query object for find which is used to apply criteria to the query
     */
    public FindQuery find2(Document filter, Document projection) {
        // A null filter becomes an empty document. The projection is passed as a second argument
        // only when given, so otherwise getProjection returns null.
        if (projection == null) {
            if (filter == null) {
                call("find", new Document());
            } else {
                call("find", filter);
            }
        } else {
            if (filter == null) {
                call("find", new Document(), projection);
            } else {
                call("find", filter, projection);
            }
        }
        return this; // for chaining calls
    }

    public FindQuery filter2(Document filter) {
        return find2(filter, null);
    }

    /**
     * Same as find2, with the filter and projection given as JSON rather than Document objects.
     */
    public FindQuery findJson(String filter, String projection) throws ParseException2 {
        return find2(JsonDocuments.parseJson(filter), JsonDocuments.parseJsonSimple(projection));
    }

    public FindQuery findJsonStrict(String filter, String projection, boolean strictDates) throws ParseException2 {
        return find2(JsonDocuments.parseJsonOption(filter, strictDates), JsonDocuments.parseJsonSimple(projection));
    }

    public FindQuery filterJson(String filter) throws ParseException2 {
        return findJson(filter, null);
    }

    /**
     * Sets query sort object used by cursor
     */
    public FindQuery sort2(Document sort) {
        if (sort != null) {
            call("sort", sort);
        }
        return this;
    }

    /**
     * Sets query sort object used by cursor
     */
    public FindQuery sortJson(String sort) throws ParseException2 {
        return sort2(JsonDocuments.parseJsonChecked(sort));
    }


    /**
     * Sets the number of documents to skip
     */
    public FindQuery skip2(int skip) {
        // Only positive values add a call, so zero or a negative value never clears a skip set
        // earlier; the same holds for the limit, maxTime and batch size methods below.
        if (skip > 0) {
            call("skip", skip);
        }
        return this;
    }

    /**
     * Sets the limit applied to this query
     */
    public FindQuery limit2(int limit) {
        if (limit > 0) {
            call("limit", limit);
        }
        return this;
    }

    /**
     * Sets the maximum execution time on the server for this operation.
     */
    public FindQuery maxTime2(long time) {
        if (time > 0) {
            call("maxTimeMS", time);
        }
        return this;
    }

    public FindQuery setNoCursorTimeoutOption(boolean noCursorTimeout) {
        call("noCursorTimeout", noCursorTimeout);
        return this;
    }

    public FindQuery allowPartialResults(boolean allowPartial) {
        call("allowPartialResults", allowPartial);
        return this;
    }

    public FindQuery batchSize(int batchSize) {
        if (batchSize > 0) {
            call("batchSize", batchSize);
        }
        return this;
    }

    public FindQuery collation2(Collation collation) {
        String key = "collation";
        // A null collation removes any collation call instead of adding one.
        if (collation == null) {
            removeCall(key);
        }  else {
            call(key, collation);
        }
        return this;
    }

    public FindQuery hint(BsonValue hint) {
        if (hint != null) {
            call("hint", hint);
        }
        return this;
    }

    public FindQuery max(org.bson.conversions.Bson max) {
        if (max != null) {
            call("max", max);
        }
        return this;
    }

    public FindQuery min(org.bson.conversions.Bson min) {
        if (min != null) {
            call("min", min);
        }
        return this;
    }

    public FindQuery returnKey(boolean enable) {
        call("returnKey", enable);
        return this;
    }

    public FindQuery showRecordId(boolean enable) {
        call("showRecordId", enable);
        return this;
    }

    public FindQuery allowDiskUse(boolean enable) {
        call("allowDiskUse", enable);
        return this;
    }

    // Accessors

    public Document getFilter() {
        // Reads the find call last indexed under that name; null when there is none or its first
        // argument is not a Document.
        return (Document) getArg("find", 0, Document.class);
    }

    /**
     * The second find argument, which is null when find was given only a filter.
     */
    public Document getProjection() {
        return (Document) getArg("find", 1, Document.class);
    }

    public boolean hasProjection() {
        return !MongoUtils.nonNullDocument(getProjection()).isEmpty();
    }

    public Document getSort() {
        return (Document) getArg("sort", 0, Document.class);
    }

    public boolean hasSort() {
        return !MongoUtils.nonNullDocument(getSort()).isEmpty();
    }

    public int getSkip() {
        // Gives 0 when there is no skip call; any Number argument is narrowed to int.
        Number n = (Number) getArg("skip", 0, Number.class);
        return n != null ? n.intValue() : 0;
    }

    public int getLimit() {
        // Likewise 0 when there is no limit call.
        Number n = (Number) getArg("limit", 0, Number.class);
        return n != null ? n.intValue() : 0;
    }

    public Optional<BsonValue> getHint() {
        return Optional.ofNullable((BsonValue) getArg("hint", 0, BsonValue.class));
    }

    public Collation getCollation() {
        // Only the calls after find are searched, and the first collation call is used. A Document
        // argument is converted, giving null if conversion fails; a Collation is returned as is;
        // anything else gives null.
        Optional<QueryCall> option = findOption("collation");
        if (option.isPresent()) {
            QueryCall call = option.get();
            Object rawArg = call.getRawArg(0);
            if (rawArg instanceof Document) {
                try {
                    return MongoUtils.toCollation((Document) rawArg);
                } catch (ConversionException e) {
                    return null;
                }
            }
            if (rawArg instanceof Collation) {
                return (Collation) rawArg;
            }
            return null;
        }
        return null;
    }

    @Override
    public Set getNames() {
        return names;
    }

    public boolean isAllowDiskUse() {
        Optional<QueryCall> option = findOption("allowDiskUse");
        if (option.isPresent()) {
            QueryCall call = option.get();
            // The first allowDiskUse call after find decides; with none, disk use is reported as
            // off.
            return (boolean) call.getArgAs(0, Boolean.class);
        }
        return false;
    }

    private Optional<QueryCall> findOption(String name) {
        Objects.requireNonNull(name);
        return streamExtraCalls().filter(c -> name.equals(c.getName())).findFirst();
    }

    @Override
    public void applyNoCursorTimeout() {
        MongoIterable iterable = getIterable();
        // The iterable exists only between buildIterable and close. When it is null or not a find
        // iterable, the option is only logged.
        if (!(iterable instanceof FindIterable)) {
            Logger.debug("MongoIterable object is not FindIterable. Cannot set no timeout option");
            return;
        }
        ((FindIterable) iterable).noCursorTimeout(true);
    }

    @Override
    protected void buildIterable() {
        // getMongoCollection throws IllegalStateException when the connection, database or
        // collection name is missing.
        MongoCollection collection = getMongoCollection();
        Document filter = MongoUtils.nonNullDocument(getFilter());
        Document projection = MongoUtils.nonNullDocument(getProjection());
        Document sort = MongoUtils.nonNullDocument(getSort());

        // Starts from the filter and projection of the find call and the sort, limit and skip
        // calls found by name. The loop below then applies option calls in chain order, so a later
        // call overrides an earlier setting.
        FindIterable findIterable = collection.find(filter)
                .projection(projection)
                .sort(sort)
                .limit(getLimit())
                .skip(getSkip());

        streamExtraCalls().forEach((QueryCall c) -> {
            String name = c.getName();
            if ("_addSpecial".equals(name) || "addOption".equals(name) || "pretty".equals(name) || "readPref".equals(name) || "showDiskLoc".equals(name)) {
                Logger.debug("Deprecated and/or removed method call: " + name);
            } else if ("batchSize".equals(name)) {
                Number n = c.getNumberArg(0);
                findIterable.batchSize(n.intValue());
            } else if ("hint".equals(name)) {
                BsonValue hint = (BsonValue) c.getArgAs(0, BsonValue.class);
                // A BsonDocument is applied as an index specification and a BsonString as an index
                // name; any other value, null included, throws.
                if (hint instanceof BsonDocument) {
                    findIterable.hint((org.bson.conversions.Bson) hint);
                } else {
                    if (!(hint instanceof BsonString)) {
                        throw new IllegalArgumentException("The hint must either be an index name or an index specification document");
                    }
                    findIterable.hintString(((BsonString) hint).getValue());
                }
            } else if ("limit".equals(name)) {
                int limit = c.getNumberArg(0).intValue();
                Logger.debug("Overriding limit value. Limit in query: {}, limit in this method: {}", getLimit(), limit);
                findIterable.limit(limit);
            } else if ("allowDiskUse".equals(name)) {
                findIterable.allowDiskUse((boolean) c.getArgAs(0, Boolean.class));
            } else if ("max".equals(name)) {
                findIterable.max((org.bson.conversions.Bson) c.getArgAs(0, Document.class));
            } else if ("maxTimeMS".equals(name)) {
                findIterable.maxTime(c.getNumberArg(0).longValue(), TimeUnit.MILLISECONDS);
            } else if ("min".equals(name)) {
                findIterable.min((org.bson.conversions.Bson) c.getArgAs(0, Document.class));
            } else if ("skip".equals(name)) {
                int skip = c.getNumberArg(0).intValue();
                Logger.debug("Overriding skip value. Skip in query: {}, skip in this method: {}", getSkip(), skip);
                findIterable.skip(skip);
            } else if ("snapshot".equals(name)) {
                Logger.warn("Deprecated method call: " + name);
            } else if ("sort".equals(name)) {
                Document restSort = (Document) c.getArgAs(0, Document.class);
                Logger.debug("Overriding sort value. Sort in query: {}, sort in this method: {}", getSort(), restSort);
                findIterable.sort(restSort);
            } else if ("noCursorTimeout".equals(name)) {
                findIterable.noCursorTimeout((boolean) c.getArgAs(0, Boolean.class));
            } else if ("allowPartialResults".equals(name)) {
                findIterable.partial((boolean) c.getArgAs(0, Boolean.class));
            } else if ("collation".equals(name)) {
                Object rawArg = c.getRawArg(0);
                if (rawArg instanceof Document) {
                    try {
                        // A collation document that fails to convert is skipped without any error.
                        findIterable.collation(MongoUtils.toCollation((Document) rawArg));
                    } catch (ConversionException e) {
                    }
                }
                if (rawArg instanceof Collation) {
                    findIterable.collation((Collation) rawArg);
                }
            } else if ("returnKey".equals(name)) {
                findIterable.returnKey((boolean) c.getArgAs(0, Boolean.class));
            } else {
                // Any name not matched above, including a second find call, makes the build fail
                // with IllegalArgumentException.
                if (!"showRecordId".equals(name)) {
                    throw new IllegalArgumentException("Invalid cursor method '" + name + "'.");
                }
                findIterable.showRecordId((boolean) c.getArgAs(0, Boolean.class));
            }
        });
        // The offset adds to the chain's skip: skip 10 with offset 5 makes the driver skip 15.
        // This step runs after the loop, so a skip call cannot overwrite it.
        if (offset > 0) {
            // must always apply skip offset after limit and skip have been set.
            findIterable.skip(getSkip() + offset);
        }

        // apply offset to limit
        if (getLimit() > 0) {
            // The limit shrinks by the offset: limit 20 with offset 5 gives 15. An offset of 20 or
            // more gives 0, so the filter is swapped for one matching nothing. With no limit, the
            // offset only moves the skip.
            findIterable.limit(Math.max(0, getLimit() - offset));
            if (offset >= getLimit()) {
                // A limit of 0 means no limit to the driver, so match nothing instead.
                findIterable.filter(new Document("_id", new Document("$in", Collections.emptyList())));
            }
        }

        // setIterable also applies a positive batchSize field after any batchSize call, so the
        // field wins.
        setIterable(findIterable);
    }

    @Override
    public long countWithTimeout(long timeout) throws MongoExecutionTimeoutException {
        MongoCollection collection = getMongoCollection();
        // Uses the chain's filter, limit, skip and collation but not the offset; count() passes a
        // timeout of 0.
        return collection.countDocuments(getFilter(), new CountOptions()
                .limit(getLimit()).skip(getSkip()).collation(getCollation())
                .maxTime(timeout, TimeUnit.MILLISECONDS));
    }

    @Override
    public ExplainDocument explain(ActionMode actionMode) {
        // A failed command is only logged, and its reply is still parsed.
        Document explain = getMongoDatabase().runCommand(buildExplainCommand(actionMode));
        if (!MongoResult.isOk(explain)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return ExplainDocument.parse(explain, getConnection().getCache());
    }

    private Document buildExplainCommand(ActionMode actionMode) {
        // requireNonNull throws NullPointerException when the collection name or the filter is
        // missing. Projection, sort, collation and hint are added only when set, and the offset
        // and other option calls are left out.
        Document find = new Document("find", Objects.requireNonNull(getCollectionName()))
                .append("filter", Objects.requireNonNull(getFilter()))
                .append("skip", getSkip())
                .append("limit", getLimit());

        if (getProjection() != null) {
            find.append("projection", getProjection());
        }
        if (getSort() != null) {
            find.append("sort", getSort());
        }
        if (getCollation() != null) {
            find.append("collation", getCollation().asDocument());
        }

        getHint().ifPresent(hint -> find.append("hint", hint));

        return new Document("explain", find).append("verbosity", actionMode.getVerbosity());
    }

    @Override
    protected boolean isStateValid() {
        // Together with addCall inserting a find first, this keeps find at the head of the chain
        // after every change.
        return super.isStateValid() && this.getFirstCall().isFind();
    }

    @Override
    public String toString() {
        return super.toString() + (hasNoCalls() ? "find()" : "");
    }

    protected FindQuery copyQuery() throws CloneNotSupportedException {
        // super.copyCursor clears the cursor, iterable, fetch limit and offset on the copy and,
        // through Query.copy, gives it its own call chain. The names set is then cloned, so the
        // copies do not share it.
        FindQuery fq = (FindQuery) super.copyCursor();
        fq.names = this.names != null ? (Set) ((HashSet) this.names).clone() : null;
        return fq;
    }

    @Override
    public String getQueryString() {
        QueryCall call = getFirstCall();
        if (call == null || call.argCount() == 0) {
            return "{}";
        }
        // Only the filter, the first find argument, is rendered; the projection and option calls
        // are not part of this string.
        Document query = (Document) call.getArgAs(0, Document.class);

        return MongoUtils.toJsonWithJsNonNull(query);
    }

    //// Cloneable
    
    @Override
    protected CollectionInfo copyCursor() throws CloneNotSupportedException {
        // copyCursor, copy and clone all route here, so the names set is cloned whichever entry
        // point is used.
        return copyQuery();
    }

    @Override
    protected Query copy() throws CloneNotSupportedException {
        return copyQuery();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyQuery();
    }
}
