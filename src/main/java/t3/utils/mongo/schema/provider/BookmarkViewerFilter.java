/*
 * Abstract source of field, collection and index lookups that subclasses implement, with a ready
 * flag set from outside. Two static helpers work on field trees. buildFieldMap walks a tree
 * depth-first and groups the distinct child field names under each parent's label into name-sorted
 * lists. fromDocuments converts each BSON document to a field tree and merges them all into one
 * combined tree.
 */
package t3.utils.mongo.schema.provider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.FunctionElement;
import t3.utils.connman.version.CompletionItem;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;
import t3.utils.schema.SchemaScanner;

/**
 * Source of field, collection and index information, with helpers to build
 * field trees and field name maps from documents
 */
public abstract class BookmarkViewerFilter {

    private boolean ready;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public abstract List listFieldNames();

    public abstract CompletionItem getCollection(String db);

    public abstract CompletionItem getIndex(String collection);

    public abstract List listIndexes(String collection);

    public abstract List listCollections(String db);

    public abstract DocumentField2 getDocument(String name);

    public abstract DocumentField2 findDocument(String collection, String path);

    public abstract DocumentField2 findField(String collection, String path);

    public abstract DocumentField2 getRoot();

    /**
     * build out a map of all of the child field names under each parent
     */
    public static Map buildFieldMap(DocumentField2 root) {
        Map fieldPaths = new HashMap<>();
        LinkedList pending = new LinkedList<>();
        for (DocumentField child : (List<DocumentField>) root.getChildren()) {
            pending.addLast(child);
        }
        while (!pending.isEmpty()) {
            DocumentField field = (DocumentField) pending.pop();
            // Entries are keyed by the parent's label, so parents that share a label share one
            // entry; every field's parent must be non-null.
            Map pathMap = (Map) fieldPaths.computeIfAbsent(field.getParent().getLabel(), key -> new HashMap<>());
            // The first field seen with a given name under a label is kept and later duplicates
            // are dropped.
            if (!pathMap.containsKey(field.getName())) {
                pathMap.put(field.getName(), new FunctionElement(field.getName(), "field-key"));
            }
            if (field instanceof ObjectField) {
                List children = field.getChildren();
                // Children are pushed to the front in reverse, so they are popped in their
                // original order; children a, b, c are pushed c, b, a and a is processed next,
                // giving a depth-first pre-order walk.
                for (int i = children.size() - 1; i >= 0; i--) {
                    pending.addFirst((DocumentField) children.get(i));
                }
            }
            // Array elements are queued the same way, so their names appear under the array's
            // label.
            if (field instanceof ArrayField) {
                List children = ((ArrayField) field).getChildren();
                for (int i = children.size() - 1; i >= 0; i--) {
                    pending.addFirst((DocumentField) children.get(i));
                }
            }
        }
        // each parent's entries, sorted by name
        Map result = new HashMap<>();
        // Turns each label's name-to-element map into a list sorted by element name; the result
        // maps each label to that list.
        for (String key : (Set<String>) fieldPaths.keySet()) {
            Map pathMap = (Map) fieldPaths.get(key);
            List items = new ArrayList<>(pathMap.values());
            items.sort(Comparator.comparing(FunctionElement::getName));
            result.put(key, items);
        }
        return result;
    }

    /**
     * build a DocumentField2 of all of the field names
     */
    public static DocumentField2 fromDocuments(List documents, boolean background) {
        // An empty document list yields an empty tree.
        DocumentField2 fields = new DocumentField2();
        for (Document document : (List<Document>) documents) {
            DocumentField2 document2 = DocumentConverter.toFieldTree(document);
            // Each document's tree is merged into the accumulated one, with the background flag
            // passed through to the merge.
            SchemaScanner.mergeInto(fields, document2, background);
        }
        return fields;
    }
}
