/*
 * Top-level folder listing Quick Share invitations newest first, one page at a time. A trailing
 * more node is added when items are cut off, and the folder's title carries the invitation count.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.certificates.UsageTokenStore;
import app.model.Message;
import app.sharing.invites.InvitationManager;
import t3.utils.gui.icons.GuiIcon;

public class QuickShareFolder extends TopLevelFolderNode implements PageableNode, NodeVisitable {
  private static final String QUICK_SHARE_TITLE = "Quick Share requests";
  private final MoreItemsNode moreNode = new MoreItemsNode(this);
  /**
   * Page size: how many invitations are shown before the more node.
   */
  private int maxItems = 10;
  /**
   * Invitation count seen at the last reload, which load compares with the manager's current
   * count.
   */
  private int inviteCount;

  public QuickShareFolder() {
    super(QUICK_SHARE_TITLE);
  }

  @Override
  public int getPageSize() {
    return maxItems;
  }

  @Override
  public void setPageSize(int size) {
    maxItems = size;
  }

  @Override
  public void load() {
    // The page is reset only when the number of invitations has changed since the last reload.
    reload(inviteCount != InvitationManager.INSTANCE.getNbrQuickShareInvitations());
  }

  @Override
  public void reload(boolean resetPage) {
    resetIfRequested(resetPage);
    int nbrLeft = maxItems;
    children.clear();

    List<Message> invites = new ArrayList<Message>(InvitationManager.INSTANCE.getQuickShareInvitations());
    // Reversed so that the last invitation returned by the manager is listed first.
    Collections.reverse(invites);
    inviteCount = invites.size();
    // Counts of 100 or more show as "99+", so 150 invitations give "Quick Share requests (99+)".
    setName(String.format("%s (%s)", QUICK_SHARE_TITLE, (inviteCount < 100) ? inviteCount : "99+")); //$NON-NLS-1$

    for (Message invite : invites) {
      children.add(invite.wrapInNode(this));
      // The pre-decrement stops the loop after maxItems nodes: with maxItems 10 and 25
      // invitations, 10 are added. A page size of zero or less never reaches zero here, so every
      // invitation is added.
      if (--nbrLeft == 0) {
        break;
      }
    }
    // With 25 invitations and 10 shown, the more node is appended as the eleventh child.
    if (children.size() < inviteCount) {
      children.add(moreNode);
    }
  }

  @Override
  public GuiIcon getIcon() {
    return GuiIcon.QuickShareInviteFolder;
  }

  @Override
  public boolean isAvailable() {
    // The folder is shown only while the usage token is not verified.
    return !UsageTokenStore.isVerified();
  }

  @Override
  public boolean hasChildren() {
    return !children.isEmpty();
  }

  @Override
  public void accept(ElementVisitor visitor) {
    visitor.visit(this);
  }
}
