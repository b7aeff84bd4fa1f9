/*
 * Folder node for one shared item, named after it, never top-level and shown with a team-sharing
 * icon; ConnectionGroup reads its shared item to pick the connections that belong to the
 * collection.
 */
package app.connections.tree;

import java.util.Objects;

import app.model.AccessRole;
import app.model.ResourceType;
import app.model.SharedItem;
import t3.utils.gui.icons.GuiIcon;

public class SharedFolderNode extends FolderNode implements DocsViewController {

    private final SharedItem sharedItem;

    public SharedFolderNode(SharedItem sharedItem, ResourceType resourceType) {
        super(sharedItem.getName(), resourceType);
        this.sharedItem = sharedItem;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.TeamSharingFolder;
    }

    public SharedItem getSharedItem() {
        return sharedItem;
    }

    public boolean isAdmin() {
        return sharedItem != null && sharedItem.getPermission() == AccessRole.ADMIN;
    }

    @Override
    public boolean equals(Object o) {
        // Adds shared item equality to the parent's check; hashCode uses only the shared item,
        // which equal nodes share, so the two stay consistent.
        return super.equals(o) && sharedItem.equals(((SharedFolderNode) o).sharedItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sharedItem);
    }

    @Override
    public boolean isEnabled() {
        // Disabled for read-only access or a missing shared item; any other role enables it.
        return sharedItem != null && sharedItem.getPermission() != AccessRole.READONLY;
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }

}
