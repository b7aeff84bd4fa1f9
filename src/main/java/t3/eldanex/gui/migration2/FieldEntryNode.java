package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;

/**
 * Row of one named field of an object: the object that holds it, its key and the node it maps to.
 * Rows are built anew on every refresh, so two rows of the same field of the same object are equal.
 */
class FieldEntryNode extends ViewNode {
    final ObjectNode parent;
    final String key;
    final TreeNode node;

    FieldEntryNode(ViewNode parentRow, ObjectNode parent, String key, TreeNode node) {
        super(parentRow);
        this.parent = parent;
        this.key = key;
        this.node = node;
    }

    /**
     * An object shows its fields, an array (a collection node) its content; a plain field is a leaf.
     */
    @Override
    public List<ViewNode> getChildren() {
        if (node instanceof ObjectNode) {
            return FieldTreeComposite.childrenFor(this, node);
        }
        if (node instanceof CollectionNode) {
            // A collection row shows the children of its element node, so the fields of an array's
            // element type appear directly under the array's row.
            return FieldTreeComposite.childrenFor(this, ((CollectionNode) node).getChild());
        }
        return Collections.emptyList();
    }

    @Override
    public String getLabel() {
        return key;
    }

    @Override
    public Image getImage() {
        return FieldTreeComposite.iconFor(node);
    }

    @Override
    public String getSubtitle() {
        return FieldTreeComposite.labelFor(node);
    }

    @Override
    public String getTooltip() {
        return FieldTreeComposite.joinDescription(node);
    }

    @Override
    public String getText() {
        return FieldTreeComposite.sourceColumnFor(node);
    }

    @Override
    public Color getColor() {
        return FieldTreeComposite.foregroundFor(node, context);
    }

    @Override
    public Color getForeground() {
        return FieldTreeComposite.foregroundForIssues(node, context);
    }

    @Override
    public NodeState getSchema() {
        return resources.nearestCollectionOf(node);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FieldEntryNode other = (FieldEntryNode) obj;
        // The parent is compared by identity and the mapped node is ignored. The same key under a
        // different ObjectNode instance is therefore a different row, even if the content matches.
        return parent == other.parent && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        // The hash is taken from the parent's identity to match the == in equals, so it does not
        // depend on the object's contents.
        return 31 * System.identityHashCode(parent) + Objects.hashCode(key);
    }
}
