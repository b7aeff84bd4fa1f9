package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.TreeNode;

/**
 * Row for the content of an array: a final value (field node) or a sub-array (dataset node). It
 * has no name of its own; a sub-array shows its own content below it.
 */
class RenameFieldListener extends ViewNode {
    final TreeNode node;

    RenameFieldListener(ViewNode parent, TreeNode node) {
        super(parent);
        this.node = node;
    }

    /**
     * Only a dataset node has children; a field node is a leaf and gets an empty, immutable list.
     */
    @Override
    public List<ViewNode> getChildren() {
        if (node instanceof DatasetNode) {
            return FieldTreeComposite.childrenFor(this, ((DatasetNode) node).getChild());
        }
        return Collections.emptyList();
    }

    @Override
    public String getLabel() {
        return (node instanceof DatasetNode) ? "(array)" : "(value)";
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
        // The schema is the nearest collection above the node, looked up in the lineage index
        // shared by the whole tree.
        return resources.nearestCollectionOf(node);
    }

    /**
     * Rows are equal only when they wrap the very same node object, not a node with equal content,
     * so rows rebuilt for one node compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return node == ((RenameFieldListener) obj).node;
    }

    @Override
    public int hashCode() {
        // Hashes by identity to agree with the reference comparison in equals.
        return System.identityHashCode(node);
    }
}
