package app.connections.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.model.FolderKey;
import app.model.Message;
import app.model.ResourcePositionCache;
import app.model.ResourceType;
import app.model.ShareableResource;
import app.cache.ResourceCache;
import app.sharing.invites.InvitationManager;
import app.sharing.invites.ShareItem;
import app.utils.connman.ColorPreferenceStore;
import t3.utils.gui.icons.GuiIcon;

/**
 * Superclass for containers representing shared tree elements.
 * <p>
 * A container node holds a shared resource, or refers to a user-defined resource stored in the resource cache.
 */
public class ContainerNode extends TreeNode implements NodeVisitable {
    /**
     * Insertion order is kept, but getChildNodes() re-sorts the children by the position cache's
     * comparator.
     */
    protected final Map<ShareItem, TreeNode> children = new LinkedHashMap<>();

    /**
     * The shared resource, if this is a wrapped shared resource.
     */
    private final ShareItem resource;

    /**
     * The resource ID, if this is a wrapped user-defined resource; obtain the object from the
     * {@link ResourceCache}.
     */
    private final String resourceId;

    /**
     * The key associated with this resource. This is the resource ID stored in the resource.
     */
    private final String resourceKey;

    /**
     * Constructor.
     *
     * @param resource   The shared resource, if this is a wrapped shared resource.
     * @param resourceId The resource ID, if this is a wrapped user-defined resource.
     * @param parent     The parent node.
     */
    public ContainerNode(final ShareItem resource, final String resourceId, final TreeNode parent) {
        super(parent);

        this.resource = resource;
        this.resourceId = resourceId;
        // Passing true means constructing a node never reloads its parent. The key is null when no
        // resource is found at this point, and it never changes afterwards.
        this.resourceKey =
                Optional.ofNullable(lookupResource(true))
                .map(ShareItem::getMetadata)
                .map(FolderKey::getResourceId)
                .orElse(null);
    }

    public String getKey() {
        return resourceKey;
    }

    /**
     * Returns the resource associated with this node. A user-defined resource is retrieved from the resource cache.
     *
     * @return The shared or user-owned resource associated with this node.
     */
    public ShareItem getResource() {
        return lookupResource(false);
    }

    /**
     * Returns the resource associated, depending on resource status.
     *
     * @param excludeParentLoad If <code>true</code>, skip parent reload on resource for non-cached resource.
     * @return The shared or user-owned resource associated with this node.
     */
    protected ShareItem lookupResource(final boolean excludeParentLoad) {
        if (resource == null) {
            // A user-owned resource is looked up again on every call, so it reflects the current
            // contents of the cache.
            ShareableResource handle = ResourceCache.INSTANCE.getResource(resourceId);

            // On a cache miss the parent is reloaded, but the result of this call is still null.
            if (handle == null && !excludeParentLoad && this.getParentNode() != null) this.getParentNode().load();
            return handle;
        } else {
            return resource;
        }
    }

    /**
     * Loads the contents of the connection or folder resource asynchronously.
     *
     * @return The contents of the resource associated with this node or <code>null</code> if none could be found.
     */
    public CompletableFuture loadContentAsync() {
        ShareItem resource = getResource();
        if (resource == null) {
            return CompletableFuture.completedFuture(null);
        } else {
            // Content that is already present is returned as a completed future. Otherwise the
            // cache fetch runs on the common fork-join pool, and the future yields null if nothing
            // could be cached.
            return Optional.ofNullable(resource.getResource()).map(CompletableFuture::completedFuture)
                    .orElseGet(() -> CompletableFuture.supplyAsync(
                            () -> Optional.ofNullable(ResourceCache.INSTANCE.ensureResourceContentIsCached(resource))
                                    .map(ShareItem::getResource)
                                    .orElse(null)
                    ));
        }
    }

    @Override
    public boolean isEnabled() {
        ContainerElement container = findContainer();
        // A node with no enclosing container is treated as enabled.
        return container == null || container.isEnabled();
    }

    /**
     * Checks whether this node holds a quick-shared resource.
     *
     * @return True if this node represents quick-shared content.
     */
    public boolean isQuickShare() {
        // Only Message resources count as quick shares; the three actions below do nothing for any
        // other resource.
        return resource instanceof Message;
    }

    public void acceptQuickShare() {
        if (resource instanceof Message message) {
            InvitationManager.INSTANCE.acceptQuickShare(message);
        }
    }

    public void declineQuickShare() {
        if (resource instanceof Message message) {
            InvitationManager.INSTANCE.declineQuickShare(message);
        }
    }

    public void showQuickShareDetails() {
        if (resource instanceof Message message) {
            InvitationManager.INSTANCE.showQuickShareDetails(message);
        }
    }

    @Override
    public String getName() {
        ShareItem resource = getResource();
        return resource == null ? null : resource.getName();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public Collection getChildNodes() {
        // A new sorted list is built on every call, so changes to it do not affect the children.
        return children.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey(ResourcePositionCache.INSTANCE.getComparator()))
                .map(Map.Entry::getValue)
                .toList();
    }

    @Override
    public boolean isSelectable() {
        return getInfo().isFolder();
    }

    /**
     * Returns the metadata of the resource, or empty metadata if there is no resource.
     *
     * @return Metadata associated with the resource represented by this container.
     */
    public FolderKey getInfo() {
        ShareItem resource = getResource();
        // When there is no resource, empty metadata is returned instead of null.
        return resource == null ? new FolderKey() : resource.getMetadata();
    }

    public ColorPreferenceStore getColorPreferences() {
        return ColorPreferenceStore.forUser(getInfo().getStoreId());
    }

    /**
     * Finds the nearest container element among the ancestors of this node.
     *
     * @return The container element, or <code>null</code> if there is none.
     */
    private ContainerElement findContainer() {
        // This walks up through container nodes until it reaches a ContainerElement; any other
        // ancestor type ends the search with null.
        if (getParentNode() instanceof ContainerElement) {
            return (ContainerElement)getParentNode();
        } else if (getParentNode() instanceof ContainerNode) {
            return ((ContainerNode)getParentNode()).findContainer();
        } else {
            return null;
        }
    }

    @Override
    public void load() {
        ContainerElement container = findContainer();
        // A node with no enclosing container keeps its existing children.
        if (container == null) return;

        // Get child nodes matching this node and make each one load itself
        children.clear();
        // The container decides which nodes belong here. Each child then loads itself, so the
        // whole subtree below this node is rebuilt.
        children.putAll(container.findMatchingNodes(this));

        children.values().forEach(TreeNode::load);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContainerNode that = (ContainerNode)o;
        // Equality uses only the key and the class, so two nodes of the same class with null keys
        // compare equal.
        return Objects.equals(getKey(), that.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey(), getClass());
    }

    @Override
    public GuiIcon getIcon() {
        ShareItem resource = getResource();
        return resource == null ? null : resource.getIcon();
    }

    public ResourceType getConnectionType() {
        ShareItem resource = getResource();
        return resource == null ? null : resource.getType();
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
