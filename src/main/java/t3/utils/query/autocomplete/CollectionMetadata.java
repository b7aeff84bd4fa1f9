/*
 * Supplies collection names and sampled field indexes for autocompletion, for one connection and
 * base collection. The names list is fetched from the connection at construction and again on
 * every getCollectionNames call, and the supplied callback later replaces it on the display
 * thread. Field indexes are built from up to LIMIT documents and cached per key, so repeat lookups
 * of a key reuse the first result.
 */
package t3.utils.query.autocomplete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import app.utils.schema.FieldIndex;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.widgets.SwtUtils;

public class CollectionMetadata
{
    private final int LIMIT = 10;

    private final Connection3 connection;

    private final String collectionName;

    private String database;

    private final Map<String, DocumentField2> cache;

    /**
     * Null when there is no connection; otherwise it may be reassigned asynchronously by the
     * display-thread callback.
     */
    private List collectionNames;

    public CollectionMetadata (Connection3 connection, String sql, String db)
    {
        this.connection = connection;
        this.collectionName = sql;
        this.database = db;
        this.cache = new ConcurrentHashMap();
        // Without a connection collectionNames stays null, so getFields returns empty indexes.
        if (this.connection == null) {
            return;
        }
        collectionNames = connection.getCollectionsOrLoad(sql, false, e ->
            SwtUtils.asyncExecOnDisplay(() -> collectionNames = connection.listCollectionNames2(sql, false, false))
        , true);
    }

    /**
     * Only changes the key used by getDefaultFields; entries cached under the old key remain.
     */
    public void setDatabase (String db)
    {
        this.database = db;
    }

    public List getCollectionNames ()
    {
        if (connection == null) {
            return collectionNames;
        } else {

            collectionNames = connection.getCollectionsOrLoad(collectionName, false, e ->
                    SwtUtils.asyncExecOnDisplay(() -> collectionNames = connection.listCollectionNames2(collectionName, false, false))
            , true);
            return collectionNames;
        }
    }

    public DocumentField2 getDefaultFields ()
    {
        return this.loadFields(collectionName, this.database);
    }

    /**
     * Names missing from the current list get a new empty index and never reach the cache or the
     * connection.
     */
    public DocumentField2 getFields (String qualifiedCollection)
    {
        return this.collectionNames != null && this.collectionNames.contains(qualifiedCollection) ? this.loadFields(collectionName, qualifiedCollection) : new DocumentField2();
    }

    private DocumentField2 loadFields (String column, String key)
    {
        // Null keys are refused up front because ConcurrentHashMap rejects them.
        if (key == null) {
            return new DocumentField2();
        }
        cache.computeIfAbsent(key, k -> {
            // Sorting _id descending with the limit samples the ten documents with the highest _id
            // values.
            Document sorter = new Document("_id",-1);
            FindQuery query = FindQuery.createWithConnection(this.connection, column, key).sort2(sorter).limit2(LIMIT);
            List cached = new ArrayList(LIMIT);
            while (query.hasNext()) {
                cached.add(query.next2());
            }
            return FieldIndex.fromDocuments(cached, true);
        });
        return cache.get(key);
    }
}
