package t3.utils.mapping.aggregate;

import com.google.common.base.Strings;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;

/**
 * Class that contains collection info such as cursor, database and collection, the call chain, and connection.
 * These are fields relevant to a single mongo collection.
 *
 * Subclasses build cursors for a specific Mongo command type.
 */
public abstract class CollectionInfo extends Query {
    /**
     * Once set, it cannot be replaced by a different instance (see setConnection).
     */
    private Connection3 connection = null;
    // The raw Mongo iterable object used to create the cursor.
    // This field is set during buildIterable
    private MongoIterable iterable;
    // init lazily. Reset when the fetch limit or offset changes
    private MongoCursor cursor = null;

    private String cachedString = null;

    protected int fetchLimit = 0;

    /**
     * Subclasses add this to skip and subtract it from limit when building the iterable.
     */
    protected int offset = 0;

    private boolean noCursorTimeout = false;

    /**
     * Set absolutely. Value overrides querystring value
     */
    protected int batchSize = 0;

    /**
     *
     * @param connection    - if null, you must manually set the connection via setConnection()
     * @param database      - database name
     * @param collection    - collection name
     * @param calls         - calls to add to this query, may be null
     */
    protected CollectionInfo(Connection3 connection, String database, String collection, CallChain calls) {
        // Query's constructor replays the calls through the overridable addCall before the
        // connection is set here.
        super(database, collection, calls);
        if (connection != null) {
            setConnection(connection);
        }
        setCachedString(StringUtils.trimToEmpty(getQueryString()));
    }

    public String getCachedString() {
        return cachedString;
    }

    public void setCachedString(String cachedString) {
        this.cachedString = cachedString;
    }

    public abstract void applyNoCursorTimeout();

    public final long count() {
        // A timeout of 0 means no server time limit.
        return countWithTimeout(0);
    }

    public abstract long countWithTimeout(long timeout) throws MongoExecutionTimeoutException;

    public abstract ExplainDocument explain(ActionMode mode);

    public Connection3 getConnection() {
        return connection;
    }

    /**
     * The id of the connection this query runs on, or null while none is assigned.
     */
    public UUID getConnectionId() {
        return connection != null ? connection.getId() : null;
    }

    public void setConnection(Connection3 connection) {
        // Identity comparison: the same instance again is accepted, but an equal yet distinct one
        // is not.
        if (this.connection != null) {
            // once you set a connection on a cursor, it must stay the same connection
            if (this.connection != connection) {
                throw new IllegalStateException("a different connection has already been assigned for this query");
            }
        } else {
            this.connection = connection;
        }
    }

    protected abstract void buildIterable();

    public MongoCollection getMongoCollection() {
        // The database checks run first, so a missing connection is reported before a missing
        // collection name.
        MongoDatabase mongoDatabase = getMongoDatabase();
        if (Strings.isNullOrEmpty(getCollectionName())) {
            throw new IllegalStateException("Collection name has not been set");
        }
        return mongoDatabase.getCollection(getCollectionName());
    }

    public MongoDatabase getMongoDatabase() {
        Connection3 conn = getConnection();
        if (conn == null) {
            throw new  IllegalStateException("Connection has not been set");
        }
        if (StringUtils.isBlank(getDatabaseName())) {
            throw new IllegalStateException("Database name has not been set");
        }
        return conn.getDatabase2(getDatabaseName());
    }

    protected void setIterable(MongoIterable iterable) {
        this.iterable = iterable;
        // Applied on every build, after the subclass configured the iterable, so a positive
        // batchSize field takes precedence.
        applyBatchSize();
    }

    protected synchronized MongoCursor openIterator() {
        // Built lazily. close clears it, so the next open rebuilds with the current offset and
        // calls.
        if (iterable == null) {
            buildIterable();
        }
        return iterable.iterator();
    }

    public MongoCursor getCursor() {
        if (cursor == null) {
            cursor = openIterator();
        }
        return cursor;
    }

    public void setFetchLimit(int fetchLimit) {
        this.fetchLimit = fetchLimit;
        // Discards cursor and iterable, so the next getCursor rebuilds with the new value.
        close();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        close();
    }

    /**
     * Set absolutely. Value overrides querystring value
     * @param size batch size, ignored unless positive
     */
    public void setBatchSize(int size) {
        // Non-positive sizes keep the previous value, which is still reapplied.
        if (size > 0) {
            batchSize = size;
        }
        applyBatchSize();
    }

    private void applyBatchSize() {
        if (iterable == null) {
            return;
        }
        if (batchSize > 0) {
            Logger.debug("Mongo Iterable batch size is set to " + batchSize);
            iterable.batchSize(batchSize);
        }
    }

    public synchronized boolean isOpen() {
        return cursor != null;
    }

    public boolean hasNext() {
        return getCursor().hasNext();
    }

    public Document next2() {
        return (Document) getCursor().next();
    }

    public synchronized void close() {
        if (cursor == null) {
            iterable = null;
            return;
        }
        try {
            Logger.debug(String.format("Closing cursor %s", System.identityHashCode(cursor)));
            cursor.close();
        } catch (Exception e) {
            // not treated as fatal, only logged at debug level
            Logger.debug(e, "Failed to close mongo cursor");
        } finally {
            // Cleared even if close throws, so the next getCursor always rebuilds.
            cursor = null;
            iterable = null;
        }
    }

    protected CollectionInfo copyCursor() throws CloneNotSupportedException {
        CollectionInfo newCursor = (CollectionInfo) super.copy();
        newCursor.cursor = null;  // do not copy the open cursor
        newCursor.iterable = null; // rebuilt with the copy's own limit and offset
        newCursor.fetchLimit = 0; // do not retain fetch limits on copied cursor
        // The offset also starts at 0 on the copy.
        newCursor.offset = 0;
        return newCursor;
    }

    public CollectionInfo copyCursorSafely() {
        try {
            return copyCursor();
        } catch (CloneNotSupportedException ex) {
            // Returns null instead of throwing, so callers must check for it.
            return null;
        }
    }

    public abstract String getQueryString();

    /**
     * The projection of the query; only a find query carries one, so null here.
     */
    public Document getProjection() {
        return null;
    }

    protected MongoIterable getIterable() {
        return iterable;
    }

    public void onConnect(Connection3 connection3) {
    }

    /**
     * Names identifying this cursor, if applicable.
     * @return the set of names, or null if not applicable
     */
    public Set getNames() {
        return null;
    }

    /**
     * Returns the namespace for this cursor in the format of db.collectionName
     */
    public final String getNamespace() {
        // Blank parts are left out, giving "db.coll", just "db", just "coll", or "" when both are
        // blank.
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotBlank(getDatabaseName())) {
            params.add(getDatabaseName());
        }
        if (StringUtils.isNotBlank(getCollectionName())) {
            params.add(getCollectionName());
        }
        return StringUtils.join(params, ".");
    }

    public boolean isNoCursorTimeout() {
        return noCursorTimeout;
    }

    public void setNoCursorTimeout(boolean noCursorTimeout) {
        this.noCursorTimeout = noCursorTimeout;
    }

    //// Cloneable
    @Override
    protected Query copy() throws CloneNotSupportedException {
        // Routes to copyCursor, so copies never carry an open cursor.
        return copyCursor();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyCursor();
    }
}
