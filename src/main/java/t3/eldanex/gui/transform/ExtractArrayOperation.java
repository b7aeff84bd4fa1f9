/*
 * Moves the field at fieldName out into new documents in foreignCollection, each holding the value
 * as "extractedValue" plus an integer key field named after the original field. For an array, each
 * element becomes its own document. With foreignKeyInParent, each element in the parent array is
 * replaced by its key; without it, the array is removed and one key field is added to its parent.
 * Any other field becomes one extracted document, and a key field takes its place. keyIndex
 * carries over between apply calls until reset, so keys keep counting across all documents of one
 * run.
 */
package t3.eldanex.gui.transform;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class ExtractArrayOperation extends Operation {
    private final CollectionRef foreignCollection;
    private final String fieldName;
    private final boolean foreignKeyInParent;
    /**
     * Next key value; it grows across documents and goes back to 0 only through reset.
     */
    private int keyIndex = 0;
    /**
     * Counter for the numeric suffix that uniqueKeyName appends when a key name is already taken.
     */
    private int suffixIndex = 1;

    public ExtractArrayOperation(final CollectionRef targetCollection, final CollectionRef foreignCollection, final String fieldName, boolean foreignKeyInParent) {
        super(OperationType.EXTRACT_ARRAY, targetCollection);
        this.foreignCollection = foreignCollection;
        this.fieldName = fieldName;
        this.foreignKeyInParent = foreignKeyInParent;
    }

    public ExtractArrayOperation duplicate() {
        return new ExtractArrayOperation(getTargetCollection().copy(), foreignCollection.copy(), this.fieldName, foreignKeyInParent);
    }

    @Override
    public String getDescription() {
        return "Extracted " + fieldName + " to " + foreignCollection.getDisplayText();
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public DocumentsByCollection apply(DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink) {
        DocumentsByCollection docs = new DocumentsByCollection();
        // Any other present field takes the else branch; a missing field leaves the document
        // unchanged, and it is still returned.
        DocumentField field = document.findByPath(this.fieldName);
        if (field instanceof ArrayField) {
            for (DocumentField arrayElement : field.getChildren()) {
                DocumentField2 extractedDoc = new DocumentField2();
                DocumentField arrayElementCopy = arrayElement.copy();
                arrayElementCopy.setDocument(extractedDoc);
                arrayElementCopy.setName("extractedValue");
                extractedDoc.addChild(arrayElementCopy);

                // Names are checked only against the new document's own children, which are just
                // "extractedValue", so an array "tags" gets "tags_foreignKey".
                String keyName = uniqueKeyName(field.getName(),
                        (List) ((List<DocumentField>) extractedDoc.getChildren()).stream().map(DocumentField::getName).collect(Collectors.toList()));

                DocumentField idField = new DocumentField(keyName, FieldType.NUMBER_INT);
                // In foreignKeyInParent mode each element gets its own key; otherwise all elements
                // of one array share this value, and the key advances once after the loop.
                idField.setValue(this.keyIndex);
                extractedDoc.addChild(idField);

                if (foreignKeyInParent) {
                    // Turns the parent's element into an integer field, with keyIndex as the
                    // fallback value, and the next statement then sets it to keyIndex in any case.
                    // Example: ["x","y"] starting at 0 gives foreign documents keyed 0 and 1, and
                    // the parent array becomes [0,1].
                    new ChangeTypeOperation(getTargetCollection(), arrayElement.getPath(), FieldType.NUMBER_INT, keyIndex)
                            .applyWithoutLog(document, sourceDocument);

                    ((ArrayField) field).getAt(arrayElement.getName()).setValue(keyIndex);
                    keyIndex++;
                }

                docs.add(foreignCollection, extractedDoc);
            }

            if (!foreignKeyInParent) {
                // The cast requires the array's parent to be an object.
                ObjectField parent = (ObjectField) field.getParent();
                parent.removeChild(field);

                // Here the name is checked against the document's top-level children, not against
                // the parent's children.
                String keyName = uniqueKeyName(field.getName(),
                        (List) ((List<DocumentField>) document.getChildren()).stream().map(DocumentField::getName).collect(Collectors.toList()));

                DocumentField idField = new DocumentField(keyName, FieldType.NUMBER_INT);
                idField.setValue(this.keyIndex);
                parent.addChild(idField);
                keyIndex++;
            }

            docs.add(getTargetCollection(), document);
        } else if (field != null) {
            // A non-array field is extracted as a single document, and its parent gets one key
            // field holding the same keyIndex.
            DocumentField2 extractedDoc = new DocumentField2();
            DocumentField arrayElementCopy = field.copy();
            arrayElementCopy.setDocument(extractedDoc);
            arrayElementCopy.setName("extractedValue");
            extractedDoc.addChild(arrayElementCopy);

            String keyName = uniqueKeyName(field.getName(),
                    (List) ((List<DocumentField>) extractedDoc.getChildren()).stream().map(DocumentField::getName).collect(Collectors.toList()));
            DocumentField idField = new DocumentField(keyName, FieldType.NUMBER_INT);
            idField.setValue(this.keyIndex);
            extractedDoc.addChild(idField);
            docs.add(foreignCollection, extractedDoc);

            ObjectField parent = (ObjectField) field.getParent();
            parent.removeChild(field);
            String kn = uniqueKeyName(field.getName(),
                    (List) ((List<DocumentField>) document.getChildren()).stream().map(DocumentField::getName).collect(Collectors.toList()));

            DocumentField kf = new DocumentField(kn, FieldType.NUMBER_INT);
            kf.setValue(this.keyIndex);
            parent.addChild(kf);
            docs.add(getTargetCollection(), document);

            this.keyIndex++;
        } else {
            docs.add(getTargetCollection(), document);
        }

        return docs;
    }

    /**
     * Appends the suffix counter until the name is free. Example right after reset: if
     * "tags_foreignKey" exists, the result is "tags_foreignKey_1".
     */
    public String uniqueKeyName(String field, List list) {
        String keyField = field + "_foreignKey";
        String tempKeyField = keyField;
        while (list.contains(tempKeyField)) {
            tempKeyField = keyField + "_" + suffixIndex;
            suffixIndex++;
        }
        suffixIndex = 0;
        return tempKeyField;
    }

    @Override
    public void reset() {
        this.keyIndex = 0;
        suffixIndex = 1;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("foreignCollection", foreignCollection.toMap());
        map.put("field", fieldName);
        map.put("foreignKeyInParent", foreignKeyInParent);
        return map;
    }

    public static ExtractArrayOperation fromMap(CollectionRef targetCollection, Map map) {
        CollectionRef targetCollence = CollectionRef.fromMap((Map) map.get("foreignCollection"));
        String fieldName = (String) map.get("field");
        // The boolean is unboxed, so the key must be present in the map.
        boolean foreignKeyInParent = (boolean) map.get("foreignKeyInParent");
        return new ExtractArrayOperation(targetCollection, targetCollence,fieldName, foreignKeyInParent);
    }

    @Override
    public boolean createsRelationship() {
        return true;
    }

    @Override
    public CollectionRef getRelatedCollection() {
        return foreignCollection;
    }

    @Override
    public String toString() {
        return super.toString() + foreignCollection.getDisplayText() + " " +
                fieldName + " " + foreignKeyInParent;
    }

    @Override
    public Operation copy() {
        return duplicate();
    }
}
