/*
 * Records a $set update, sent either as a plain operator or as an update pipeline, as one change
 * set per document. The pipeline flag from the context decides where the $set fields are read
 * from. Each field then becomes an entry whose after state is the given value and whose before
 * state is the current value, if the document has the field. A change set is added for every
 * document, even when it holds no entries.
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

public class SetUpdateConverter extends UpdateConverter {

    public SetUpdateConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {

        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();
        // The pipeline flag is required; an empty value throws before any document is processed.
        Boolean updateUsingPipeline = context.getPipeline().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );

        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();

        for (Document doc : (List<Document>) documents) {

            // $set instructions, taken from the first pipeline stage when a pipeline is used
            Set<Map.Entry<String, Object>> setUpdateInstructions;
            if (updateUsingPipeline) {
                // Only the first stage's $set is read; for example, updatePipe [{$set:{a:1}},
                // {$set:{b:2}}] records field a only.
                setUpdateInstructions = ((Document) ((Document) (((ArrayList) update.get("updatePipe"))
                                                            .get(0)))
                                        .get("$set")).entrySet();
            } else {
                setUpdateInstructions = ((Document) update.get("$set")).entrySet();
            }

            List<MongoChangeEntry> changeEntries = new ArrayList<>();

            for (Map.Entry<String, Object> e : setUpdateInstructions) {

                String fieldName = e.getKey();
                Object newFieldValue = e.getValue();
                Object documentId = doc.get("_id");

                // snapshot before change
                Optional oldFieldValue = MongoUtils.findPath(doc, fieldName, false);
                
                // A field the document already has gives a modification; a field it lacks gives an
                // addition with no before state.
                if (oldFieldValue.isPresent()) {
                    // Old values snapshot
                    Document oldFieldValueSnapshot = new Document();
                    // Only the old value goes through stripMarker; the new value is stored exactly
                    // as given.
                    oldFieldValueSnapshot.put(fieldName, stripMarker(oldFieldValue.get()));

                    // New values snapshot
                    Document newFieldValueSnapshot = new Document();
                    newFieldValueSnapshot.put(fieldName, newFieldValue);

                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.of(oldFieldValueSnapshot), // before
                            Optional.of(newFieldValueSnapshot) // after
                        )
                    );
                } else {
                     // new value snapshot
                     Document newFieldValueSnapshot = new Document();
                     // The addition entry holds only the after state.
                     newFieldValueSnapshot.put(fieldName, newFieldValue);
                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.empty(), // before
                            Optional.of(newFieldValueSnapshot) // after
                        )
                    );
                }
            }

            // the change set is added even when no entries were collected
            DocumentKey key = DocumentKey.fromDocument(doc);
            mongoChangeSets.add(new MongoChangeSet(key, id, instant, changeEntries));
        }

        return mongoChangeSets;
    }
}
