package app.restore.document;

import com.mongodb.MongoClientSettings;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.restore.model.DocumentKey;
import app.sync.changelog.mongo.MongoChangeEntry;
import app.sync.changelog.mongo.MongoChangeSet;
import app.utils.MongoUtils;

public class DocumentPatcher {

    /**
     * Returns a copy of the source document with the before values
     * of the change set written back and fields that only have
     * an after value removed.
     *
     * @param changeset Change set to revert
     * @param source    Current document
     * @return Reverted copy of the document
     */
    public static Document applyChanges(final MongoChangeSet changeset,
                                        final Document source) {
        final Document document;
        final CodecRegistry registry = MongoClientSettings.getDefaultCodecRegistry();
        final BsonTypeClassMap classMap = new BsonTypeClassMap();
        final DocumentCodec codec = new DocumentCodec(registry, classMap);
        final JsonWriterSettings settings = JsonWriterSettings.builder()
                .outputMode(JsonMode.SHELL).build();
        // Round-trips through shell-mode JSON so the patch works on a detached copy and the
        // caller's source document is never mutated.
        document = Document.parse(source.toJson(settings, codec));
        // Entries are applied in change set order, so a later entry for the same path wins.
        for (final MongoChangeEntry entry : changeset.getChanges()) {
            final Optional<Document> before = entry.getBefore();
            if (before.isPresent()) {
                setByPath(document, before.get());
            } else {
                final Optional<Document> after = entry.getAfter();
                if (after.isPresent()) {
                    // Only the first non-"_id" key of each entry is used; entries are expected to
                    // carry one field path each.
                    final String key = firstKey(after.get());
                    MongoUtils.removePath(document, key);
                }
            }
        }
        return document;
    }

    /**
     * Process all change set entries and
     * transform them into filter and update
     * documents: before values go into the filter,
     * after values into the update.
     * <p>
     * Both documents contain the "_id" field
     * of the change set.
     *
     * @param changeset Change set to transform
     * @return Pair of two docs – filter and update
     */
    public static DocumentPair toFilterAndUpdate(final MongoChangeSet changeset) {
        // The document id comes from getCollectionType, which here carries the key of the changed
        // document.
        final DocumentKey key = changeset.getCollectionType();
        final Document filter = new Document("_id", key.getValue());
        final Document update = new Document("_id", key.getValue());
        for (final MongoChangeEntry entry : changeset.getChanges()) {
            final Optional<Document> before = entry.getBefore();
            if (before.isPresent()) {
                // Nested paths are flattened to their last segment, so "a.x" and "b.x" collide and
                // the later entry wins.
                mergeInto(filter, before.get());
            }
            final Optional<Document> after = entry.getAfter();
            if (after.isPresent()) {
                mergeInto(update, after.get());
            }
        }
        return new DocumentPair(filter, update);
    }

    /**
     * Merge source document into target document.
     * <p>
     * Here is what we do:
     * <p>
     * 1) Extract last segment of the key path;
     * 2) Set value into the target document using new key.
     *
     * @param target Target doc.
     * @param source Source doc.
     */
    private static void mergeInto(final Document target,
                                  final Document source) {
        // "_id" is skipped so the id placed by the caller is never overwritten.
        for (final Map.Entry<String, Object> entry : source.entrySet()) {
            if (!"_id".equals(entry.getKey())) {
                target.put(lastSegment(entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * Return last key segment from
     * full path to a nested document field. E.g. "a.b.c"
     * should return "c".
     *
     * @param path Full path to a field
     */
    private static String lastSegment(final String path) {
        // A path with no dot yields itself, e.g. "name" gives "name".
        final String[] segments = path.split("\\.");
        return segments[segments.length - 1];
    }

    private static String firstKey(final Document document) {
        for (final Map.Entry<String, Object> entry : document.entrySet()) {
            final String key = entry.getKey();
            if (!"_id".equals(key)) {
                return key;
            }
        }
        return null;
    }

    private static Object firstValue(final Document document) {
        for (final Map.Entry<String, Object> entry : document.entrySet()) {
            final String key = entry.getKey();
            if (!"_id".equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Walks the dotted path of the update's first field into source and writes the field's value
     * at the final segment, e.g. "a.0.b" sets b inside the first element of array a.
     */
    private static void setByPath(final Document source,
                                  final Document update) {
        final String key = firstKey(update);
        final String[] paths = key.split("\\.");
        final String name;
        name = paths[paths.length - 1];
        Object value = source;
        Object nested = null;
        for (String path : paths) {
            // nested always holds the container one step above value, so after the loop it is the
            // parent of the last segment.
            nested = value;
            if (value instanceof Document) {
            // A missing key leaves value unchanged, so later segments are looked up in the same
            // container.
            if (((Document) value).containsKey(path)) {
                value = ((Document) value).get(path);
            }
            } else if (value instanceof List) {
                final List list = (List) value;
                try {
                    int ind = Integer.parseInt(path);
                    if (ind >= list.size()) {
                        // An index past the end stops the walk; the write below then appends to
                        // that list.
                        break;
                    }
                    value = list.get(ind);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    // A non-numeric segment inside a list aborts the write and leaves the document
                    // unchanged.
                    return;
                }

            }
        }
        final Object update2 = firstValue(update);
        if (nested instanceof Document) {
            if (!((Document) nested).containsKey(name)) {
                ((Document) nested).put(name, update2);
            } else {
                ((Document) nested).replace(name, update2);
            }
        } else if (nested instanceof List) {
            final List list = (List) nested;
            // Here the last segment must be numeric; otherwise parseInt throws out of this method.
            final int ind = Integer.parseInt(name);
            if (ind >= list.size()) {
                // An index at or beyond the size appends instead of setting, so the value lands at
                // the end, not at that index.
                list.add(update2);
            } else {
                list.set(ind, update2);
            }
        }
    }
}
