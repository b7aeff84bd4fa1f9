/*
 * Turns an update holding a $pop or $set into one change set per matched document, each describing
 * a single array element. convert reads the update and the indexed value from the shared request
 * context, picks the operator and passes each document to buildChange. That method makes one entry
 * per field named in the operator, keyed by a dotted path that ends in the element index. The
 * recorded value comes from the context, not from the document.
 */
package update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.capture.CaptureRequest;
import app.capture.IndexedValue;
import app.restore.model.DocumentKey;
import app.sync.changelog.mongo.MongoChangeEntry;
import app.sync.changelog.mongo.MongoChangeSet;

/**
 * Converts $pop and $set operations on a single indexed array element
*/
public class ArrayUpdateConverter extends UpdateConverter {

    public ArrayUpdateConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documentsNullable) {

        /* Extract update operation from update parameters */
        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );

        // index and value of the affected array element
        IndexedValue indexRef = context.getIndexRef().orElseThrow(
            () -> new RuntimeException("Missing ArrayUpdateParams document")
        );

        // The same id and time are stamped on every change set built in this call.
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        // one change set per document
        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();
        for (Document document: (List<Document>) documentsNullable) {
            // $pop is checked first, so an update holding both operators is converted through its
            // $pop part only.
            if (update.get("$pop") != null) {
                mongoChangeSets.add(buildChange(
                    id,
                    instant,
                    document,
                    (Document) update.get("$pop"),
                    indexRef
                ));
            } else if (update.get("$set") != null) {
                mongoChangeSets.add(buildChange(
                    id,
                    instant,
                    document,
                    (Document) update.get("$set"),    
                    indexRef
                ));
            } else {
                // With neither operator present the document is only logged, and no change set is
                // added for it.
                Logger.error("Didn't' manage to retrieve and convert update operation");
            }
        }

        return mongoChangeSets;
    }

    /**
     * Builds one entry per key of the operator document, all sharing the document's _id and key.
     */
    private MongoChangeSet buildChange(
        CaptureId id,  
        LocalDateTime instant,  
        Document document,  
        Document update,
        IndexedValue indexRef
    ) {

        Set<Map.Entry<String, Object>> updates = update.entrySet();
        List<MongoChangeEntry> changeEntries = new ArrayList<>();
        for (Map.Entry<String, Object> e : updates) {

            // Value and index come from the context and are the same for every key, so the entries
            // differ only in their field prefix.
            Object newValue = indexRef.getValue();
            Integer index = indexRef.getIndex();

            Object documentId = document.get("_id");
            // For example, key "tags" with index 2 gives the path "tags.2".
            String fieldValueSnapshot = e.getKey() + "." + index;

            Document newFieldValueSnapshot = new Document();
            newFieldValueSnapshot.put(fieldValueSnapshot, newValue);

            // the element's value is recorded as the state before the change
            changeEntries.add(
                new MongoChangeEntry(
                    documentId, // documentId
                    Optional.of(newFieldValueSnapshot), // before
                    Optional.empty() // after
                )
            );
        }

        DocumentKey key = DocumentKey.fromDocument(document);
        return new MongoChangeSet(key, id, instant, changeEntries);
    }
}
