/*
 * A childless leaf for one shared-folder invitation. Its label is the invitation's folder name,
 * and the accept, decline and details actions pass the invitation to InvitationManager. load does
 * nothing, since the node has no content of its own.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.Collections;

import app.model.Task;
import app.sharing.invites.InvitationManager;
import t3.utils.gui.icons.GuiIcon;

/**
 * Item in the invite to subscribe for folders.
 */
public class SharedFolderInviteNode extends TreeNode implements NodeVisitable {
    /**
     * Must not be null, since getName reads the folder name from it.
     */
    private final Task invitation;

    public SharedFolderInviteNode(final TreeNode parent, final Task invitation) {
        super(parent);
        this.invitation = invitation;
    }

    public void acceptInvitation() {
        InvitationManager.INSTANCE.acceptSharedFolderInvitation(invitation);
    }

    public void decline() {
        InvitationManager.INSTANCE.declineSharedFolderInvitation(invitation);
    }

    public void showDetails() {
        InvitationManager.INSTANCE.showInvitationDetails(invitation);
    }

    @Override
    public void load() {
        // no-op
    }

    @Override
    public String getName() {
        return invitation.getFolderName();
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.TeamSharingFolder;
    }

    @Override
    public Collection getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * Unlike the paging placeholder, an invitation node can be selected.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
