/*
 * Expands the field at path in the source document into several output documents. For each child
 * of an object or array field, or for the field itself if it is a leaf, it copies the working
 * document and runs every nested operation on that copy in list order. Pending AddFieldOperations
 * get the current item as their source field first. Non-automatic InsertRelationshipOperations are
 * advanced once per apply call, after all items are done, so all copies made from one source
 * document share their key.
 */
package t3.eldanex.gui.transform;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

public class UnwindOperation extends Operation {
    List operations;
    String path;

    public UnwindOperation(CollectionRef targetCollection, final String path, final List operations) {
        super(OperationType.UNWIND, targetCollection);
        this.path = path;
        this.operations = operations;
    }

    @Override
    public String getDescription() {
        return "Unwind " + path;
    }

    @Override
    public DocumentsByCollection apply(DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink) {
        DocumentsByCollection docs = new DocumentsByCollection();
        // The field is read from the source document, not from the working document that is being
        // copied.
        DocumentField field = sourceDocument.findByPath(this.path);
        List<InsertRelationshipOperation> irOperations = new ArrayList<>();
        for (Operation operation : (List<Operation>) operations) {
            if (operation.getType().equals(OperationType.INSERT_RELATIONSHIP)) {
                InsertRelationshipOperation irOperation = (InsertRelationshipOperation) operation;
                if (!irOperation.isAutomaticIncremental()) {
                    irOperations.add(irOperation);
                }
            }
        }

        if (field != null) {
            if (field.getType().equals(FieldType.OBJECT) ||
                    field.getType().equals(FieldType.ARRAY)) {
                for (DocumentField arrayElement : field.getChildren()) {
                    DocumentField2 extractedDoc = document.copyDocument();
                    // Renames the element in place inside the source document's tree.
                    arrayElement.setName("extractedValue");
                    applyToItem(arrayElement, extractedDoc, sourceDocument, logSink);
                    docs.add(getTargetCollection(), extractedDoc);
                }
            } else {
                // not an array, handle as one-item
                DocumentField2 extractedDoc = document.copyDocument();
                field.setName("extractedValue");
                applyToItem(field, extractedDoc, sourceDocument, logSink);
                docs.add(getTargetCollection(), extractedDoc);

            }
        }

        // Incrementing only after the loop keeps one shared key for all items of this source
        // document, and the next source document gets the next value.
        for (InsertRelationshipOperation operation : irOperations) {
            operation.increment();
        }
        return docs;
    }

    private void applyToItem(DocumentField item, DocumentField2 extractedItem, DocumentField2 sourceDocument, LogSink logSink) {
        for (Operation operation : (List<Operation>) operations) {
            if (operation.getType().equals(OperationType.ADD)) {
                AddFieldOperation addOperation = (AddFieldOperation) operation;
                if (addOperation.isPending()) {
                    addOperation.setSourceField(item);
                }
            }

            // What each nested operation returns is dropped, so only changes made to extractedItem
            // reach the output.
            operation.apply(extractedItem, sourceDocument, logSink);

        }
    }

    @Override
    public Operation copy() {
        // Nested operations are copied one by one, so the copy starts with its own operation
        // instances and counters.
        List list = new ArrayList();
        for (Operation operation : (List<Operation>) operations) {
            list.add(operation.copy());
        }
        return new UnwindOperation(getTargetCollection(), path, list);
    }

}
