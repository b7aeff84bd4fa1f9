package app.export;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

/**
 * Collects the set of leaf field names from compare result documents.
 */
public class FieldCollector {

    /**
     * Collects leaf field names from a pair of raw MongoDB documents.
     * Each document is converted to a DocumentField2 tree and walked.
     *
     * @param sourceDoc the source MongoDB document
     * @param targetDoc the target MongoDB document
     * @return ordered set of leaf field names
     */
    public Set collectFields(Document sourceDoc, Document targetDoc) {
        BsonUtils bsonUtils = new BsonUtils();
        List<Pair<DocumentField2, DocumentField2>> pairs = new ArrayList<>();

        DocumentField2 sourceRoot = DocumentConverter.toFieldTree(sourceDoc);
        // A null tree from the converter is kept in the pair. addLeafNames skips null roots.
        if (sourceRoot != null) {
            sourceRoot.setIdValue(bsonUtils.toDocumentValue(sourceDoc.get("_id")));
        }

        DocumentField2 targetRoot = DocumentConverter.toFieldTree(targetDoc);
        if (targetRoot != null) {
            targetRoot.setIdValue(bsonUtils.toDocumentValue(targetDoc.get("_id")));
        }

        pairs.add(new Pair<>(sourceRoot, targetRoot));
        return collectFieldsFromPairs(pairs);
    }

    /**
     * Collects leaf field names from a list of already-resolved DocumentField2 pairs.
     *
     * @param pairs list of (sourceRoot, targetRoot) DocumentField2 pairs
     * @return ordered set of all leaf field names
     */
    public Set collectFieldsFromPairs(List pairs) {
        // LinkedHashSet keeps first-seen order. Source leaves come before target leaves within
        // each pair, and duplicate names are kept only once.
        Set normalizedFields = new LinkedHashSet<String>();
        for (Pair<DocumentField2, DocumentField2> pair : (List<Pair<DocumentField2, DocumentField2>>) pairs) {
            DocumentField2 source = pair.getFirst();
            DocumentField2 target = pair.getSecond();
            addLeafNames(normalizedFields, source);
            addLeafNames(normalizedFields, target);
        }
        return normalizedFields;
    }

    /**
     * Does an iterative depth-first walk, so deep nesting cannot overflow the call stack. Children
     * are pushed in order, which means siblings are visited last-first.
     */
    private void addLeafNames(Set fields, DocumentField2 root) {
        if (root == null) {
            return;
        }
        Deque<DocumentField> fieldStack = new ArrayDeque<DocumentField>();
        fieldStack.push(root);
        while (!fieldStack.isEmpty()) {
            DocumentField currentField = fieldStack.pop();
            // Leaves are any nodes that are not DOCUMENT, ARRAY or OBJECT. Only leaf labels are
            // collected, and container labels never appear.
            boolean leaf = !(currentField.getType().equals(FieldType.DOCUMENT)
                    || currentField.getType().equals(FieldType.ARRAY)
                    || currentField.getType().equals(FieldType.OBJECT));
            if (leaf) {
                String fieldName = currentField.getLabel();
                if (!fields.contains(fieldName)) {
                    fields.add(fieldName);
                }
            } else {
                for (DocumentField child : currentField.getChildren()) {
                    fieldStack.push(child);
                }
            }
        }
    }
}
