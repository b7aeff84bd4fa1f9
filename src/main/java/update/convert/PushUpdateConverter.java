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

public class PushUpdateConverter extends UpdateConverter {

    public PushUpdateConverter(CaptureRequest context) {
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

        // Each document yields exactly one change set, even if none of its fields were pushed.
        for (Document doc : (List<Document>) documents) {

            // Assumes the update has a $push document; a missing $push throws.
            Set<Map.Entry<String, Object>> pushUpdateInstructions =
                        ((Document) update.get("$push")).entrySet();

            // list to store diffs in 
            List<MongoChangeEntry> changeEntries = new ArrayList<>();

            for (Map.Entry<String, Object> e : pushUpdateInstructions) {

                String fieldName = e.getKey();
                Object pushedValue = e.getValue();
                Object documentId = doc.get("_id");

                // old value snapshot before change
                Optional oldValue = MongoUtils.findPath(doc, fieldName, false);

                // A push onto an existing array records the appended element; a push onto an
                // absent field records the array that the push creates.
                Document document = new Document();
                if (oldValue.isPresent()) {
                    // path of the element appended at the end of the array
                    String fieldValueSnapshot = fieldName + "." + (((List) oldValue.get()).size());

                    // push operation is trapped as update operation 
                    // on new field (synthetic one)
                    // The pushed value is stored as given in the instruction, so modifiers inside
                    // it are not expanded.
                    document.put(fieldValueSnapshot, pushedValue);
                } else {
                    // the push creates a new array holding the pushed value
                    List<Object> createdArray = new ArrayList<>();
                    createdArray.add(pushedValue);
                    document.put(fieldName, createdArray);
                }

                changeEntries.add(
                    new MongoChangeEntry(
                        documentId, // documentId
                        Optional.empty(), // before
                        Optional.of(document) // after
                    )
                );
            }

            // the change set is added even when no entries were collected
            DocumentKey key = DocumentKey.fromDocument(doc);
            mongoChangeSets.add(new MongoChangeSet(key, id, instant, changeEntries));
        }

        return mongoChangeSets;
    }
}
