/*
 * Builds field-completion trees for a collection by sampling documents through a Connection3 query
 * and caching the result under a database-qualified key. getDocument splits a 'db.collection' text
 * into a database and a collection and replaces 'db' with the database given at construction. It
 * then hands off to findDocument, which shares one cached lookup with findField. Version requests
 * return the connection's server version whatever the argument. Name listings give either nothing
 * or the single 'db' entry.
 */
package app.utils.schema;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoQueryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.FunctionElement;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import t3.utils.connman.version.CompletionItem;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * Document field provider backed by a live MongoDB connection.
 * Most of the methods in this class can throw a RuntimeException (MongoException).
 */
public class ConnectionMetadataProvider extends FieldIndex {

    /**
     * Number of documents sampled per collection to build a field tree.
     */
    private final int defaultLimit = 10;
    private final Connection3 connection;
    private final String databaseName;
    /**
     * This cache is keyed by database and collection name, so each database has its own
     * entry for a given collection name.
     */
    private final Map cache;

    public ConnectionMetadataProvider(final Connection3 connection,
                                      final String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
        // A concurrent map lets findDocument use computeIfAbsent, so concurrent callers for one
        // key wait for a single sampling query rather than each running their own.
        cache = new ConcurrentHashMap();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Ignored.
     */
    @Override
    public void setReady(boolean ready) {
        // ignore
    }

    @Override
    public List listFieldNames() {
        // Offers only 'db' as a database completion; getDocument maps that word back to the
        // configured database name.
        return Collections.singletonList(new FunctionElement("db", "database-name"));
    }

    @Override
    public CompletionItem getCollection(String databaseExpr) {
        // The argument is not used: every expression gets the server version of the one
        // connection.
        return connection.getServerVersion();
    }

    @Override
    public CompletionItem getIndex(String collectionName) {
        return connection.getServerVersion();
    }

    @Override
    public List listIndexes(String databaseExpr) {
        // This provider lists no indexes; callers get an empty immutable list rather than null.
        return Collections.emptyList();
    }

    @Override
    public List listCollections(String namespace) {
        // Likewise no collections are listed, and the result is empty rather than null.
        return Collections.emptyList();
    }

    @Override
    public DocumentField2 getDocument(String collectionExpr) {
        if (StringUtils.isBlank(collectionExpr)) {
            return null;
        }
        // Only the first two dot-separated parts are used, so 'db.users.x' resolves to the
        // configured database and collection 'users'.
        String databaseExpr = collectionExpr.split("\\.")[0];
        String collection = collectionExpr.split("\\.")[1];
        if ("db".equals(databaseExpr)) {
            databaseExpr = databaseName;
        }
        return findDocument(databaseExpr, collection);
    }

    @Override
    public DocumentField2 findDocument(String databaseExpr, String collection) {
        // Example: database 'shop' and collection 'orders' give key 'shop.orders'; getDocument has
        // already replaced the 'db' alias, so 'db.orders' and the configured name share one entry
        // when they go through it.
        String key = databaseExpr + "." + collection;
        cache.computeIfAbsent(key, (k) -> {
            // Fast path using _id first.
            BsonValue hint = MongoUtils.toBsonHint(new Document("_id", 1));
            // Newest _id first, read through the _id index, at most defaultLimit documents and
            // 3000 ms of server time.
            Document sort = new Document("_id", -1);
            FindQuery query = FindQuery.createWithConnection(connection, databaseExpr, collection)
                    .hint(hint)
                    .sort2(sort)
                    .limit2(defaultLimit)
                    .maxTime2(3000L);
            try {
                // hasNext is called once here only to surface a query error before any document is
                // read, so a missing hint index can be handled.
                query.hasNext();
            } catch (final MongoQueryException e) {
                // Error code 2 makes the query be rebuilt without the hint and the sort; any other
                // query error leaves the original query in place.
                if (e.getErrorCode() == 2) {
                    // hint provided does not correspond to an existing index
                    query = FindQuery.createWithConnection(connection, databaseExpr, collection)
                            .limit2(defaultLimit)
                            .maxTime2(3000L);
                }
            } catch (final MongoExecutionTimeoutException e) {
                // Timed out: no completions.
                return new DocumentField2();
            }

            // Documents are drained fully and the limit caps them at defaultLimit. A timeout here
            // also yields an empty tree, which computeIfAbsent stores like any result, so that
            // collection is not sampled again for this key.
            List documents = new ArrayList(defaultLimit);
            try {
                while (query.hasNext()) {
                    documents.add(query.next2());
                }
            } catch (final MongoExecutionTimeoutException e) {
                // Timed out: no completions.
                return new DocumentField2();
            }
            // fromDocuments builds the field tree from the sample, always with true as its second
            // argument here.
            return fromDocuments(documents, true);
        });
        // The value is read back from the map; an exception thrown inside the mapping function
        // propagates and stores nothing, so a later call retries the query.
        return (DocumentField2) cache.get(key);
    }

    @Override
    public DocumentField2 findField(String databaseExpr,
                                    String collection) {
        return findDocument(databaseExpr, collection);
    }

    @Override
    public DocumentField2 getRoot() {
        // A fresh empty tree on each call; no sampled tree is handed out as root.
        return new DocumentField2();
    }
}
