package app.connections.tree;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.account.AccountManager;
import app.model.FolderKey;
import app.sharing.invites.ShareItem;
import app.utils.connman.Connection2;
import t3.utils.time.TimeUtils;

/**
 * Node of a shared or user-owned resource, such as an SQL connection.
 * <p>
 * The node either wraps a shared resource or refers to a user-owned resource by its ID.
 */
public abstract class SharedItemNode extends ContainerNode {

    /**
     * Constructor for shared resources.
     *
     * @param resource Shared resource.
     * @param parent   The parent node.
     */
    public SharedItemNode(final ShareItem resource, final TreeNode parent) {
        // A shared node wraps the given resource and has no resource ID.
        super(resource, null, parent);
    }

    // Loads the content of the resource; subclasses may supply a default
    public CompletableFuture loadContentAsync2() {
        return loadContentAsync();
    }

    /**
     * Constructor for user-owned resources.
     * <p>
     * Note: This fetches the actual resource from the resource cache, rather than taking an instance of the resource.
     *
     * @param resourceId Resource Id.
     * @param parent     The parent node.
     */
    public SharedItemNode(final String resourceId, final TreeNode parent) {
        // A user-owned node has no wrapped resource and is resolved through the resource cache by
        // ID.
        super(null, resourceId, parent);
    }

    /** The security mode, as the Security column and its sort show it. */
    public String getOwnerName() {
        return getInfo().getSecurityInfo();
    }

    /** The server address, as the DB Server column and its sort show it. */
    public String getOwnerId() {
        return getInfo().getServerInfo();
    }

    public List getMembers() {
        return getInfo().getMembers();
    }

    public Instant getModifiedInstant() {
        // The time is read by the node's resource key, which is null when no resource was found at
        // construction.
        return Connection2.readLastAccessed(getKey());
    }

    public String getModifiedText() {
        return Connection2.describeAge(getModifiedInstant());
    }

    public String getSizeText() {
        final FolderKey resource = getInfo();
        final Instant instant = resource != null ? resource.getModifiedAt() : null;
        return TimeUtils.formatDateTimeLong(instant);
    }

    /**
     * Top-level nodes always show a blank owner. Otherwise the label is "Me" when the modifier's
     * email equals the current user's email, the email itself for anyone else, and blank when
     * there is no email.
     */
    public String getOwnerLabel() {
        final FolderKey resource = getInfo();
        final String email = resource != null ? resource.getModifiedBy() : null;
        final String owner;
        if (isTopLevel()) {
            owner = "";
        } else if (email != null) {
            owner = email.equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me" : email;
        } else {
            owner = "";
        }

        return owner;
    }

    public String getDescription() {
        return "";
    }
}
