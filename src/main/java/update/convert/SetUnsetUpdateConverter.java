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

        Document update = (Document) context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();

        for (Document doc : (List<Document>) documents) {

            // $set part: only the new values are recorded
            
            // list to store diffs in 
            List<MongoChangeEntry> setChangeEntries = new ArrayList<>();
            // Requires both $set and $unset in the update; if either is missing, the cast entry
            // set throws.
            Set<Map.Entry<String, Object>> setUpdateInstructions =
                    ((Document) update.get("$set")).entrySet();
            for (Map.Entry<String, Object> e : setUpdateInstructions) {

                String fieldName = e.getKey();
                Object newFieldValue = e.getValue();
                Object documentId = doc.get("_id");

                // $set entries with a null value are skipped entirely, so setting a field to null
                // leaves no trace here.
                if (newFieldValue != null) {
                     // new values snapshot
                    Document newFieldValueSnapshot = new Document();
                    // No old value is looked up for $set, so every set appears as an insertion
                    // even if it overwrote a field.
                    newFieldValueSnapshot.put(fieldName, newFieldValue);
                    setChangeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.empty(), // before
                            Optional.of(newFieldValueSnapshot) // after
                        )
                    );
                }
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
            combinedChanges.addAll(unsetChangesEntries);
            DocumentKey key = DocumentKey.fromDocument(doc);
            mongoChangeSets.add(new MongoChangeSet(key, id, instant, combinedChanges));
        }

        return mongoChangeSets;
    }
}
