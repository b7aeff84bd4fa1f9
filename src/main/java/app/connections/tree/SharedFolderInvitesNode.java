/*
 * Lists shared-folder invitations from InvitationManager in reverse order, one page at a time, and
 * appends the paging placeholder when more remain. load compares the remembered count with the
 * manager's current count. If the count changed, the page size is reset to the default before the
 * list is rebuilt.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.certificates.UsageTokenStore;
import app.model.Task;
import app.sharing.invites.InvitationManager;
import t3.utils.gui.icons.GuiIcon;

/**
 * Node for invites to subscribe for folders.
 */
public class SharedFolderInvitesNode extends TopLevelFolderNode implements PageableNode, NodeVisitable {
    private static final String TITLE = "Shared folder invites";

    /**
     * A single placeholder instance is reused across reloads.
     */
    private final MoreItemsNode inviteMoreNode = new MoreItemsNode(this);
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int inviteCount;

    public SharedFolderInvitesNode() {
        super(TITLE);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(final int size) {
        pageSize = size;
    }

    @Override
    public void load() {
        boolean cacheChanged = inviteCount != InvitationManager.INSTANCE.getNbrTeamSharingFolderInvitations();
        reload(cacheChanged);
    }

    @Override
    public void reload(final boolean cacheChanged) {
        resetIfRequested(cacheChanged);
        children.clear();

        // Counts down the slots left on this page; the loop stops when it reaches zero.
        int remaining = pageSize;
        final List<Task> invites = new ArrayList<>(InvitationManager.INSTANCE.getTeamSharingFolderInvitations());
        Collections.reverse(invites);

        inviteCount = invites.size();
        // The count in the title is capped: 42 invites give "Shared folder invites (42)", while
        // 150 give "(99+)".
        setName(String.format(TITLE + " (%s)", inviteCount < 100 ? inviteCount : "99+"));

        for (final Task invite : invites) {
            children.add(new SharedFolderInviteNode(this, invite));
            if (--remaining == 0) break;
        }
        // For example, 25 invites with a page size of 10 give 10 invite nodes plus the
        // placeholder; loadMore then raises the size to 20.
        if (children.size() < inviteCount) {
            children.add(inviteMoreNode);
        }
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.TeamShareInviteFolder;
    }

    @Override
    public boolean isAvailable() {
        // The node is shown only while the usage token is not verified.
        return !UsageTokenStore.isVerified();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
