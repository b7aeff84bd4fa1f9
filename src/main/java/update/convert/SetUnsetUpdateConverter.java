/*
 * Records an update that carries both $set and $unset as one change set per document, with all
 * $set entries placed before all $unset entries. Each $set field gives an entry whose after state
 * is the instruction's value and whose before state is the current value when findPath finds it.
 * Each $unset field gives a removal entry only when the field exists. Both operator documents are
 * cast and iterated without a null check, so both must be present in the update.
 */
package update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import app.capture.CaptureId;
import app.capture.CaptureRequest;
import app.restore.model.DocumentKey;
import app.sync.changelog.mongo.MongoChangeEntry;
import app.sync.changelog.mongo.MongoChangeSet;
import app.utils.MongoUtils;

public class SetUnsetUpdateConverter extends UpdateConverter {

    public SetUnsetUpdateConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {

        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();

        for (Document doc : (List<Document>) documents) {

            // $set part: the old and new values are recorded
            
            // list to store diffs in 
            List<MongoChangeEntry> setChangeEntries = new ArrayList<>();
            // The instructions are read again for each document, but they are the same each time.
            Set<Map.Entry<String, Object>> setUpdateInstructions =
                    ((Document) update.get("$set")).entrySet();
            for (Map.Entry<String, Object> e : setUpdateInstructions) {

                String fieldName = e.getKey();
                Object newFieldValue = e.getValue();
                Object documentId = doc.get("_id");

                // $set entries with a null value are recorded as well.
                // new values snapshot
                Document newFieldValueSnapshot = new Document();
                // The new value is stored as given in the instruction, without stripMarker; only
                // values read from the document are stripped.
                newFieldValueSnapshot.put(fieldName, newFieldValue);

                // snapshot before change, empty if the field did not exist
                Optional oldFieldValue = MongoUtils.findPath(doc, fieldName, false);
                // An empty before state marks a $set that creates the field.
                Optional before = Optional.empty();
                if (oldFieldValue.isPresent()) {
                    Document oldFieldValueSnapshot = new Document();
                    oldFieldValueSnapshot.put(fieldName, stripMarker(oldFieldValue.get()));
                    before = Optional.of(oldFieldValueSnapshot);
                }
                setChangeEntries.add(
                    new MongoChangeEntry(
                        documentId, // documentId
                        before, // before
                        Optional.of(newFieldValueSnapshot) // after
                    )
                );
            }

            // list to store diffs in 
            List<MongoChangeEntry> unsetChangesEntries = new ArrayList<>();
            Set<Map.Entry<String, Object>> unsetUpdateInstructions =
                    ((Document) update.get("$unset")).entrySet();
            for (Map.Entry<String, Object> e : unsetUpdateInstructions) {
                String fieldName = e.getKey();
                Object documentId = doc.get("_id");

                // snapshot before change
                Optional fieldValue = MongoUtils.findPath(doc, fieldName, false);

                // If field value being unset was left unchanged, then unset won't be applied 
                if (fieldValue.isPresent()) {
                    // The removed value is kept as the before state, so the entry can restore it.
                    Document valueSnapshot = new Document();
                    valueSnapshot.put(fieldName, stripMarker(fieldValue.get()));

                    unsetChangesEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.of(valueSnapshot), // before
                            Optional.empty() // after
                        )
                    );
                }
            }

            // the change set is added even when no entries were collected
            List<MongoChangeEntry> combinedChanges = new ArrayList<>(setChangeEntries);
            // Order is fixed: $set entries first, then $unset entries, each group following its
            // instruction order.
            combinedChanges.addAll(unsetChangesEntries);
            DocumentKey key = DocumentKey.fromDocument(doc);
            // Because $set fields always produce entries, the set is empty only when both operator
            // documents are empty.
            mongoChangeSets.add(new MongoChangeSet(key, id, instant, combinedChanges));
        }

        return mongoChangeSets;
    }
}
