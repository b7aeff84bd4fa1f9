/*
 * Gives the text of the bookmark panel's owner column: who last modified a node.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.account.AccountManager;
import app.connections.tree.RepositoryNode;

class OwnerColumnLabelProvider extends ColumnLabelProvider {
    final BookmarkPanel panel;

    OwnerColumnLabelProvider(BookmarkPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(final Object element) {
        // Only repository nodes that are not selectable and not top-level get text; every other
        // element shows blank.
        if (element instanceof final RepositoryNode node && !node.isSelectable()) {
            var itemModifiedBy = node.getInfo().getModifiedBy();

            if (node.isTopLevel()) {
                return "";
            }

            if (itemModifiedBy == null) {
                return "";
            } else {
                // The current user appears as "Me"; anyone else appears as their stored modifier
                // value.
                return itemModifiedBy.equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me" : itemModifiedBy;
            }
        }

        return "";
    }


}
