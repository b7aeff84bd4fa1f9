package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A grayed, virtual node of the masking tree that groups the children of a real MaskingNode: the
 * sub-fields of an object ("Fields") or the elements of an array ("Indices"). It is skipped when a
 * node looks up its logical parent, and is saved inside its owner's map with a "virtualType" key.
 */
public class LeafNode extends MaskingTreeNode {

    private final VirtualNodeType virtualType;

    public LeafNode(VirtualNodeType virtualType) {
        this.virtualType = Objects.requireNonNull(virtualType, "virtualType");
    }

    public VirtualNodeType getVirtualType() {
        return virtualType;
    }

    /** The real node this group belongs to; it also becomes the group's config. */
    void setVirtualParent(MaskingNode owner) {
        // Sets only the parent link; the caller adds the group to the owner's children.
        this.parent = owner;
        if (owner != null) {
            setConfig(owner.getConfig());
        }
    }

    @Override
    MaskingTreeNode getLogicalParent() {
        return parent;
    }

    @Override
    MaskingTreeNode setParent(MaskingTreeNode newParent) {
        this.parent = newParent;
        return this;
    }

    @Override
    boolean isChecked() {
        // A group is never checked and is always drawn grayed.
        return false;
    }

    @Override
    boolean isGrayed() {
        return true;
    }

    @Override
    boolean isSelectable() {
        // An empty group cannot be selected.
        return !children.isEmpty();
    }

    @Override
    synchronized List getChildren() {
        // A copy, so callers can iterate while children are added.
        return new ArrayList<>(children);
    }

    /** Appends the node to this group; the caller sets the node's parent afterwards. */
    @Override
    synchronized void applyRule(MaskingNode node) {
        Objects.requireNonNull(node, "node cannot be null");
        children.add(node);
    }

    /** Inserts the node at the index, or appends it when the index is -1 or past the end. */
    synchronized void insertChild(int index, MaskingNode node) {
        Objects.requireNonNull(node, "node cannot be null");
        if (index < 0 || index > children.size()) {
            children.add(node);
        } else {
            children.add(index, node);
        }
    }

    /** A copy of the group with copies of its children, not attached to any owner. */
    @Override
    LeafNode copy() {
        LeafNode copy = new LeafNode(virtualType);
        for (MaskingTreeNode child : children) {
            MaskingTreeNode childCopy = child.copy();
            // The children point at the copy, but the copy itself has no parent until an owner
            // sets one.
            childCopy.setParent(copy);
            copy.children.add(childCopy);
        }
        return copy;
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        map.put("virtualType", virtualType.getNodeDescription());
        map.put("children", children.stream().map(MaskingTreeNode::toMap).collect(Collectors.toList()));
        return map;
    }

    /**
     * Rebuilds a group saved by toMap under the given owner. An unknown virtual type is read as
     * "Fields".
     */
    static void deserializeInto(Map map, MaskingNode owner) {
        // A non-string virtualType throws ClassCastException; a missing or unknown one gives
        // Fields.
        VirtualNodeType type = (VirtualNodeType) VirtualNodeType.fromString((String) map.get("virtualType"))
                .orElse(VirtualNodeType.VIRTUAL_SUB_FIELDS);
        LeafNode group = new LeafNode(type);
        owner.children.add(group);
        // Copies the owner's config as it is now; ConfigNode.adopt later sets the config again
        // across the whole tree.
        group.setVirtualParent(owner);
        Object childList = map.get("children");
        // A missing or non-list "children" entry gives an empty group.
        if (childList instanceof List) {
            for (Object childMap : (List) childList) {
                MaskingNode child = MaskingNode.deserialize((Map) childMap);
                group.applyRule(child);
                // Appended first, then pointed at the group, since applyRule leaves the parent to
                // the caller.
                child.setParentNode(group);
            }
        }
    }

    @Override
    public String toString() {
        return virtualType.toString();
    }
}
