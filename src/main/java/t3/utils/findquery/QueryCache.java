/*
 * Remembers one SavedQuery per connection, database and collection in a file-backed key-value
 * store in the roaming app folder, and saves to disk on every put. Keys are MD5 hex digests of the
 * three parts, and values are XML of the query's map. Reading a missing or empty entry returns a
 * default query whose query, projection and sort are all empty.
 */
package t3.utils.findquery;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import app.utils.settings.KeyValueStore;

class QueryCache
{
    /**
     * get returns this same instance for every missing or empty entry.
     */
    private static final SavedQuery DEFAULT_QUERY =
        new SavedQuery("{ query: \"{}\", projection: \"{}\", sort: \"{}\" }");

    private KeyValueStore store;

    {
        store =
            openStore(AppPaths.getAppRoamingFile("default-queries.settings").toFile());
    }

    private static KeyValueStore openStore(File storeFile)
    {
        int maxStorageSize = 1048576; // 1MB (1024*1024)
        return KeyValueStore.openFileWithCache(maxStorageSize, storeFile);
    }

    private static String cacheKey(
        Connection3 connection, String databaseName, String collectionName)
    {
        // Null parts become empty strings and a NUL character separates them. For example,
        // database "ab" with collection "c" hashes differently from database "a" with collection
        // "bc".
        final String key =
            Optional.ofNullable(connection)
                .map(c -> c.getId().toString())
                .orElse("")
                + '\0'
                + Strings.nullToEmpty(databaseName)
                + '\0'
                + Strings.nullToEmpty(collectionName);

        return Hashing.md5()
            .hashString(key, StandardCharsets.UTF_8)
            .toString();
    }

    void put(
        final Connection3 connection,
        final String databaseName,
        final String collectionName,
        final SavedQuery query)
    {
        if (query == null) {
            // Putting null stores an empty string, which get treats like a missing entry and
            // answers with the default query.
            store.put(
                cacheKey(connection, databaseName, collectionName),
                "");
        } else {
            store.put(
                cacheKey(connection, databaseName, collectionName),
                XStreamFactory.toXml(query.toMap2()));
        }
        store.save();
    }

    SavedQuery get(
        final Connection3 connection,
        final String databaseName,
        final String collectionName)
    {
        final String value =
            store.get(cacheKey(connection, databaseName, collectionName));

        if (Strings.isNullOrEmpty(value)) {
            return DEFAULT_QUERY;
        }

        final Map map =
            (Map) XStreamFactory.fromXML(value);
        final Document doc = new Document(map);
        return new SavedQuery(doc.toJson());
    }
}
