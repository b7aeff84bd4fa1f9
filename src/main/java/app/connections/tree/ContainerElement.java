/*
 * Base for tree containers that keep two maps from share item to node: children holds the direct
 * child nodes shown under this element, and nodeMap holds every resolved node at any depth.
 * Subclasses fill both maps; this class sorts children for display, finds nodes by parent, and
 * defines equality by class and parent node.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.model.ResourcePositionCache;
import app.sharing.invites.ShareItem;

public abstract class ContainerElement extends TreeNode {
    protected final Map<ShareItem, TreeNode> children = new LinkedHashMap<>();
    /**
     * Iterating any view of this map needs a synchronized block on it, as the methods here do.
     */
    protected final Map<ShareItem, TreeNode> nodeMap = Collections.synchronizedMap(new LinkedHashMap<>());

    public ContainerElement(FolderNode parentNode) {
        super(parentNode);
    }

    public abstract boolean matches(TreeNode node);

    protected Map<ShareItem, TreeNode> findMatchingNodes(ContainerNode childNode) {
        Map<ShareItem, TreeNode> result = new LinkedHashMap<>();

        synchronized (nodeMap) {
            nodeMap.entrySet().stream()
                    .filter(entry -> {
                        // Keeps entries whose item's parent id equals the resource id of
                        // childNode's resource; if childNode has no resource, the result is empty.
                        ShareItem item = childNode.lookupResource(true);
                        return item != null &&
                               item.getMetadata().getResourceId().equals(entry.getKey().getMetadata().getParentId());
                    })
                    .forEach(entry -> result.put(entry.getKey(), entry.getValue()));
        }

        return result;
    }

    public Collection<TreeNode> getNodes() {
        // Live view of nodeMap's values; iterating it needs a lock on nodeMap.
        return nodeMap.values();
    }

    @Override
    public Collection<TreeNode> getChildNodes() {
        // Sorted on each call by the position cache's comparator on the share items; the returned
        // list is unmodifiable.
        return children.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(ResourcePositionCache.INSTANCE.getComparator()))
                .map(Map.Entry::getValue)
                .toList();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public boolean isEnabled() {
        // Enabled state follows the parent node
        return getParentNode().isEnabled();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Equality is by exact class and parent node, so two elements of the same class under one
        // parent are equal; hashCode uses the same two parts.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        return getParentNode().equals(((ContainerElement) o).getParentNode());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParentNode(), this.getClass());
    }

}
