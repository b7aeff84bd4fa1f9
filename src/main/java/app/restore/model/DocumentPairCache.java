/*
 * Insertion-ordered map from a document key to a filter and update pair, holding at most 1000
 * entries: when a put makes the size 1001, the oldest inserted entry is evicted. getFilter and
 * getUpdate assume hasEntry is true, since a missing key makes get return null and they then
 * throw.
 */
package app.restore.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import org.bson.Document;

public class DocumentPairCache extends LinkedHashMap<DocumentKey, Pair<Document, Document>> {

    public void store(final DocumentKey key,
                      final Document filter,
                      final Document update) {
        put(key, new Pair<>(filter, update));
    }

    public boolean hasEntry(final DocumentKey key) {
        return containsKey(key);
    }

    public Document getUpdate(final DocumentKey key) {
        return get(key).getValue();
    }

    public Document getFilter(final DocumentKey key) {
        return get(key).getKey();
    }

    // Accept max 1K elements
    @Override
    protected boolean removeEldestEntry(final Map.Entry<DocumentKey, Pair<Document, Document>> eldest) {
        return size() > 1000;
    }

    public static DocumentPairCache create() {
        return new DocumentPairCache();
    }
}
