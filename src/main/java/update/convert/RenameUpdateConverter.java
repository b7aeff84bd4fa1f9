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

public class RenameUpdateConverter extends UpdateConverter {

    public RenameUpdateConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {

        // Throws when the request carries no update document; there is no partial result for
        // earlier documents.
        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();

        for (Document doc : (List<Document>) documents) {

            // Assumes the update has a $rename document with string targets; a missing $rename or
            // a non-string target fails with an exception.
            Set<Map.Entry<String, Object>> renameUpdateInstructions =
                        ((Document) update.get("$rename")).entrySet();

            // list to store diffs in 
            List<MongoChangeEntry> changeEntries = new ArrayList<>();

            for (Map.Entry<String, Object> e : renameUpdateInstructions) {
                String oldFieldName = e.getKey();
                String newFieldName = (String) e.getValue();
                Object documentId = doc.get("_id");

                // old field values snapshot before change
                Optional oldFieldValue = MongoUtils.findPath(doc, oldFieldName, false);

                // If field value being renamed was unset, then rename won't be applied 
                if (oldFieldValue.isPresent()) {
                    // Old values snapshot
                    Document oldFieldValueSnapshot = new Document();
                    // Every snapshot goes through stripMarker, so a NullSentinel is recorded as null.
                    oldFieldValueSnapshot.put(oldFieldName, stripMarker(oldFieldValue.get()));

                    // Rename operation at the field of interest level is trapped as unset operation on 
                    // that field, since it's renamed to another one
                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.of(oldFieldValueSnapshot), // before
                            Optional.empty() // after
                        )
                    );

                    // new field value snapshot before change
                    Optional newFieldValue = MongoUtils.findPath(doc, newFieldName, false);

                    // When the target field already exists, its value is replaced, so this is
                    // recorded as an update of the new field rather than an insertion.
                    if (newFieldValue.isPresent()) {
                        // New values snapshot
                        Document newFieldValueSnapshot = new Document();
                        newFieldValueSnapshot.put(newFieldName, stripMarker(newFieldValue.get()));

                        // Old values snapshot
                        Document oldValueSnapshot = new Document();
                        oldValueSnapshot.put(newFieldName, stripMarker(oldFieldValue.get()));

                        // overwriting of some old value with new value is trapped as update operation 
                        // on new field with old value being saved in diff procedure
                        changeEntries.add(
                            new MongoChangeEntry(
                                documentId, // documentId
                                Optional.of(newFieldValueSnapshot), // before
                                Optional.of(oldValueSnapshot) // after
                            )
                        );
                    } else { // if new field wasn't present
                        // Old values snapshot
                        Document oldValueSnapshot = new Document();
                        oldValueSnapshot.put(newFieldName, stripMarker(oldFieldValue.get()));

                        // the renamed value appears under the new field name
                        changeEntries.add(
                            new MongoChangeEntry(
                                documentId, // documentId
                                Optional.empty(), // before
                                Optional.of(oldValueSnapshot) // after
                            )
                        );
                    }    
                }
            }


            // Documents where no listed source field was present produce no change set at all.
            if (!changeEntries.isEmpty()) {
                // Key of the changed document
                DocumentKey key = DocumentKey.fromDocument(doc);
                mongoChangeSets.add(new MongoChangeSet(key, id, instant, changeEntries));
            }
        }

        return mongoChangeSets;
    }
}
