package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.LineageIndex;
import t3.utils.al.validation.IssueReport;

/**
 * Base node of the field tree. The defaults return empty strings or null, so subclasses override
 * only what they display. The whole tree shares the root's report and lineage index.
 */
abstract class ViewNode {
    /**
     * The parent of this node, or null if this node is the root.
     */
    private final ViewNode parent;

    protected final IssueReport context;
    protected final LineageIndex resources;

    /**
     * Create a node whose parent is {@code parent}.
     *
     * @param parent the parent
     */
    public ViewNode(ViewNode parent) {
        // Every non-root node must have a parent. Validate.notNull throws NullPointerException for
        // null.
        Validate.notNull(parent);

        this.parent = parent;
        // Children take the report and index from their parent, so every node refers to the root's
        // instances.
        this.context = parent.context;
        this.resources = parent.resources;
    }

    /**
     * Create a ViewNode without a parent; can only be used
     * to create a root node.
     *
     * @param context the context for validation errors
     */
    public ViewNode(IssueReport context, LineageIndex resources) {
        // This is the only way to get a null parent. Context and resources are stored without
        // checks.
        this.parent = null;
        this.context = context;
        this.resources = resources;
    }

    /**
     * Get the parent of this node.
     *
     * @return the parent {@code ViewNode} or null if this is the root
     */
    public final ViewNode getParent() {
        // The result is null only for a node built with the root constructor.
        return parent;
    }

    /**
     * The children of this node.
     *
     * @return a {@link List<ViewNode>} containing the children of this node (empty for leaves)
     */
    public List<ViewNode> getChildren() {
        // By default a node is a leaf.
        return Collections.emptyList();
    }

    /**
     * Get a label for this node suitable for use in a dialog or other controls.
     *
     * @return a label for this node
     */
    public String getLabel() {
        return "";
    }

    /**
     * Get an image appropriate for this node.
     *
     * @return an image
     */
    public Image getImage() {
        // Null means the node has no image.
        return null;
    }

    /**
     * Get an optional subtitle for this node.
     *
     * @return a subtitle or the empty string for none
     */
    public String getSubtitle() {
        return "";
    }

    /**
     * Get a tooltip for this node.
     *
     * @return the tooltip or null if none
     */
    public String getTooltip() {
        return null;
    }

    /**
     * Get the background color of this node.
     *
     * @return the background color or null if the default background should be used
     */
    public Color getBackground() {
        return null;
    }

    /**
     * Get the node text as a rendered string.
     *
     * @return the text of this node
     */
    public String getText() {
        // NodeLabelProvider displays this text, so an empty string shows as a blank row.
        return "";
    }

    /**
     * Get the foreground color of this node.
     *
     * @return the foreground color or null if the default foreground should be used
     */
    public Color getForeground() {
        return null;
    }

    /**
     * Get the foreground color of this node in the source dataset column.
     *
     * @return the color or null if the default foreground should be used
     */
    public Color getColor() {
        return null;
    }

    /**
     * Get the schema associated with this node.
     *
     * @return a {@link NodeState}
     */
    public abstract NodeState getSchema();
}
