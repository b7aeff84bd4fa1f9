/*
 * Remembers which documents, and which nested fields inside them, were expanded in a tree so the
 * expansion can be replayed after the tree is rebuilt. Each key is the hash code of the document
 * id's string form, and it maps to an insertion-ordered set of field labels. updateExpansion and
 * recordExpansion feed the map, and restoreExpansion walks the root's documents to reapply it.
 */
package app.utils.docsview;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;

public class ExpansionState {
    private static final int MAX_ENTRIES = 100;
    /**
     * Raw map from an Integer hash key to a LinkedHashSet of label strings; its insertion order
     * decides which entry is evicted.
     */
    private LinkedHashMap expansionMap = new LinkedHashMap();

    private void addExpansion(Integer documentId, String path) {
        // evict the oldest document once the limit is reached
        if(this.expansionMap.size() >= MAX_ENTRIES) {
            Iterator iterator = this.expansionMap.entrySet().iterator();
            // Once 100 keys are reached, the first entry in insertion order is removed, even when
            // documentId is already a key, so a repeat add at the limit still evicts one document.
            iterator.next();
            iterator.remove();
        }
        this.expansionMap.computeIfAbsent(documentId, idx -> new LinkedHashSet());
        ((LinkedHashSet)this.expansionMap.get(documentId)).add(path);
    }

    public void setExpansionMap(LinkedHashMap map) {
        this.expansionMap = map;
    }

    public void recordExpansion(DocumentField field) {
        if(((field instanceof DocumentField2) || (field instanceof ObjectField) || (field instanceof ArrayField))
                && ((field.getDocumentId() != null))) {
            // Example: document id 42 becomes the key "42".hashCode(), which is 52*31+50 = 1662,
            // and the field's label joins that key's set.
            this.addExpansion(String.valueOf(field.getDocumentId()).hashCode(), field.getLabel());
        }
    }

    public void updateExpansion(DocumentField node, boolean expanded) {

        if (node.getDocumentId() == null)
            return;

        if ((node instanceof ArrayField) || (node instanceof ObjectField) || (node instanceof DocumentField2)) {

            if (node.getDocumentId() != null) {

                if (expanded) {
                    addExpansion(Integer.valueOf(String.valueOf(node.getDocumentId()).hashCode()), node.getLabel());

                } else if (this.expansionMap.containsKey(String.valueOf(node.getDocumentId()).hashCode())) {

                    // Collapsing a document itself forgets all of its remembered paths, while
                    // collapsing a nested field drops only that label.
                    if (node instanceof DocumentField2) {
                        this.expansionMap.remove(Integer.valueOf(String.valueOf(node.getDocumentId()).hashCode()));
                    } else {
                        ((LinkedHashSet)this.expansionMap.get(String.valueOf(node.getDocumentId()).hashCode())).remove(node.getLabel());
                    }
                }
            }


            // Recurses only into children that have children of their own, passing the same flag
            // down, so a collapse also clears nested labels.
            for (int i = 0; i < node.getChildren().size(); i++) {
                if (node.getChildren().get(i).hasChildren())
                    updateExpansion(node.getChildren().get(i), expanded);
            }
        }
    }

    public void restoreExpansion(TreeViewer viewer, ContainerNode rootNode) {
        if(this.isEmpty()) {
            return;
        }
        Iterator iterator = rootNode.getDocuments().iterator();

        while(iterator.hasNext()) {
            nextDocument: {
                DocumentField2 node = (DocumentField2)iterator.next();
                // Documents with no id or no stored key are skipped by the labeled break, which
                // here works like a continue.
                if((node.getDocumentId() == null) || (!this.expansionMap.containsKey(String.valueOf(node.getDocumentId()).hashCode()))) {
                    break nextDocument;
                }
                viewer.setExpandedState(node, true);
                LinkedHashSet paths = (LinkedHashSet)this.expansionMap.get(String.valueOf(node.getDocumentId()).hashCode());
                Iterator it = paths.iterator();
                if(paths.isEmpty()) {
                    break nextDocument;
                }

                while(it.hasNext()) {
                    String path = (String)it.next();
                    // Paths that no longer resolve in the rebuilt document are ignored.
                    if(node.findByPath(path) != null) {
                        viewer.setExpandedState(node.findByPath(path), true);
                    }
                }
            }
        }
    }

    public boolean isEmpty() {
        return this.expansionMap.isEmpty();
    }

    public LinkedHashMap getExpansionMap() {
        return this.expansionMap;
    }
}
