/*
 * Records a $unset update as one change set per document, holding a removal entry for each named
 * field that the document actually has. Absent fields give no entry, and a document with no
 * entries gets no change set, so the result can be shorter than the input list.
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

public class UnsetUpdateConverter extends UpdateConverter {

    public UnsetUpdateConverter(CaptureRequest context) {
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

            // The $unset operator document must be present; it is cast and iterated without a null
            // check.
            Set<Map.Entry<String, Object>> unsetUpdateInstructions =
                        ((Document) update.get("$unset")).entrySet();

            // list to store diffs in 
            List<MongoChangeEntry> changeEntries = new ArrayList<>();

            for (Map.Entry<String, Object> e : unsetUpdateInstructions) {
                String fieldName = e.getKey();
                Object documentId = doc.get("_id");

                // snapshot before change
                Optional fieldValue = MongoUtils.findPath(doc, fieldName, false);

                // If field value being unset was left unchanged, then unset won't be applied 
                if (fieldValue.isPresent()) {
                    // The old value is kept as the before state, with a NullSentinel turned into
                    // null.
                    Document valueSnapshot = new Document();
                    valueSnapshot.put(fieldName, stripMarker(fieldValue.get()));

                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.of(valueSnapshot), // before
                            Optional.empty() // after
                        )
                    );
                }
            }

            // we add changeset only when there was at least some field that actually was
            // unset and we capture it
            if (!changeEntries.isEmpty()) {
                // The key is derived from the document as it was before the update.
                DocumentKey key = DocumentKey.fromDocument(doc);
                mongoChangeSets.add(new MongoChangeSet(key, id, instant, changeEntries));
            }
        }

        return mongoChangeSets;
    }
}
