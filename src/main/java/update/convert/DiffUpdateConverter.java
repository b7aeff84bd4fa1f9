/*
 * Records an update by comparing the before and after states of one document taken from the
 * request's DocumentPair, instead of reading the operators. Only when DocumentDiffer.compare
 * returns true are both states converted to BSON. Fields flagged SOURCE_ONLY_SOURCE_SIDE become
 * removals, fields flagged TARGET_ONLY_TARGET_SIDE become additions, and other non-identical
 * fields on the after side are diffed further and turned into entries by toChange. Each value is
 * read back by label from the BSON copies and passed through stripMarker, and the documents
 * argument is not read, so the result holds zero or one change set.
 */
package update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.capture.CaptureId;
import app.capture.CaptureRequest;
import app.capture.DocumentPair;
import app.diff.DocumentDiffer;
import app.diff.FieldSpec;
import app.restore.model.DocumentKey;
import app.sync.changelog.mongo.MongoChangeEntry;
import app.sync.changelog.mongo.MongoChangeSet;
import app.utils.MongoUtils;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;

public class DiffUpdateConverter extends UpdateConverter {

    public DiffUpdateConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {

        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );
        // The before/after pair is required; without it the whole conversion throws.
        DocumentPair params = context.getPair().orElseThrow(
            () -> new RuntimeException("Missing Update params")
        );
        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        List<MongoChangeSet> mongoChangeSets = new ArrayList<>();

        // before and after states of the updated document
        DocumentField2 before = params.getBefore();
        DocumentField2 after = params.getAfter();

        // Let's catch those cases when operation didn't have any effect
        if (new DocumentDiffer(true).compare(before, after)) {

            // BSON copies are made so values can be looked up by their dotted label with
            // MongoUtils.findPath.
            org.bson.Document beforeDocument = DocumentConverter.toDocument(before);
            org.bson.Document afterDocument = DocumentConverter.toDocument(after);

            // list to store diffs in 
            List<MongoChangeEntry> changeEntries = new ArrayList<>();

            // fields present only before the update
            for (DocumentField field: (List<DocumentField>) before.getChildren()) {
                // Only fields that exist solely in the before state are handled in this loop; the
                // after-side loop covers the rest.
                if (field.getDiffState() == DiffState.SOURCE_ONLY_SOURCE_SIDE) {
                    // A label that cannot be found throws and aborts the conversion, so no partial
                    // change set is returned.
                    Object fieldValueSnapshot = MongoUtils.findPath(
                        beforeDocument,
                        field.getLabel(),
                        false
                    ).orElseThrow(() -> new RuntimeException(
                        "Field wasn't found in bson: " + field.getLabel()
                    ));

                    // stripMarker turns a NullSentinel into null before it is stored.
                    Document document = new Document(field.getLabel(), stripMarker(fieldValueSnapshot));
                    // The _id is taken from the before document here and in every other entry,
                    // including additions.
                    Object documentId = beforeDocument.get("_id");
                    
                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.of(document), // before
                            Optional.empty() // after
                        )
                    );
                }
            }

            for (DocumentField field: (List<DocumentField>) after.getChildren()) {
                // A field that exists only in the after state is recorded as an addition with no
                // before state.
                if (field.getDiffState() == DiffState.TARGET_ONLY_TARGET_SIDE) {
                    Object fieldValueSnapshot = MongoUtils.findPath(
                        afterDocument,
                        field.getLabel(),
                        false
                    ).orElseThrow(() -> new RuntimeException(
                        "Field wasn't found in bson: " + field.getLabel()
                    ));

                    Document document = new Document(field.getLabel(), stripMarker(fieldValueSnapshot));
                    Object documentId = beforeDocument.get("_id");
                    
                    changeEntries.add(
                        new MongoChangeEntry(
                            documentId, // documentId
                            Optional.empty(), // before
                            Optional.of(document) // after
                        )
                    );
                } else {
                    // Changed fields are diffed against their counterpart; each FieldSpec becomes
                    // one entry, so a single field can yield several.
                    if (field.getDiffState() != DiffState.IDENTICAL) {
                        List<FieldSpec> diffs = new DocumentDiffer(true).diff(
                            field.getCounterpart(),
                            field
                        );

                        for (FieldSpec diff: diffs) {
                            changeEntries.add(toChange(beforeDocument, afterDocument, diff));
                        }
                    }
                }
            }

            // the change set is added even when no entries were collected
            DocumentKey key = DocumentKey.fromDocument(beforeDocument);
            // The key comes from the before document.
            mongoChangeSets.add(new MongoChangeSet(key, id, instant, changeEntries));
        }
        return mongoChangeSets;
    }

    /**
     * Chooses the entry shape from which bounds of the FieldSpec are present: both give a
     * modification, only the lower gives a removal, only the upper gives an addition. Lower-bound
     * labels are looked up in the before document and upper-bound labels in the after document.
     */
    private MongoChangeEntry toChange(Document beforeDocument, Document afterDocument, FieldSpec diff) {
        Optional lowerBound = diff.getLowerBound();
        Optional upperBound = diff.getUpperBound();

        if (lowerBound.isPresent() && upperBound.isPresent()) {

            DocumentField after = (DocumentField) upperBound.get();
            DocumentField before = (DocumentField) lowerBound.get();

            Object oldValue = MongoUtils.findPath(
                beforeDocument,
                before.getLabel(),
                false
            ).orElseThrow(() -> new RuntimeException(
                "Field wasn't found in bson: " + before.getLabel()
            ));

            Object newValue = MongoUtils.findPath(
                afterDocument,
                after.getLabel(),
                false
            ).orElseThrow(() -> new RuntimeException(
                "Field wasn't found in bson: " + after.getLabel()
            ));

            // Each side is stored under its own bound's label, so the two snapshots can carry
            // different keys.
            org.bson.Document nestedBefore = new Document(before.getLabel(), stripMarker(oldValue));
            org.bson.Document nestedAfter = new Document(after.getLabel(), stripMarker(newValue));

            Object documentId = beforeDocument.get("_id");
            return new MongoChangeEntry(
                documentId, // documentId
                Optional.of(nestedBefore), // before
                Optional.of(nestedAfter) // after
            );
        } else {
            if (lowerBound.isPresent()) {
                DocumentField field = (DocumentField) lowerBound.get();

                Object oldValue = MongoUtils.findPath(
                    beforeDocument,
                    field.getLabel(),
                    false
                ).orElseThrow(() -> new RuntimeException(
                    "Field wasn't found in bson: " + field.getLabel()
                ));

                org.bson.Document nestedBefore = new Document(field.getLabel(), stripMarker(oldValue));

                Object documentId = beforeDocument.get("_id");
                return new MongoChangeEntry(
                    documentId, // documentId
                    Optional.of(nestedBefore), // before
                    Optional.empty() // after
                );
            } else {
                // Reached when there is no lower bound; Optional.get throws NoSuchElementException
                // if the upper bound is empty too.
                DocumentField field = (DocumentField) upperBound.get();

                Object newValue = MongoUtils.findPath(
                    afterDocument,
                    field.getLabel(),
                    false
                ).orElseThrow(() -> new RuntimeException(
                    "Field wasn't found in bson: " + field.getLabel()
                ));

                org.bson.Document nestedAfter = new Document(field.getLabel(), stripMarker(newValue));

                Object documentId = beforeDocument.get("_id");
                return new MongoChangeEntry(
                    documentId, // documentId
                    Optional.empty(), // before
                    Optional.of(nestedAfter) // after
                );
            }
        }
    }
}
