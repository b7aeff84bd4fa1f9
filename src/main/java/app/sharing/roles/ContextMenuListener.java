/*
 * Each time the context menu opens, decides from the first selected row whether the menu is filled
 * with actions or hidden.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.common.account.AccountManager;
import app.model.AccessRole;

/**
 * Refresh context menu
 */

class ContextMenuListener extends MenuAdapter {

	final Menu menu;
	final AccessListEditor editor;

	ContextMenuListener(AccessListEditor editor, Menu menu) {
		this.editor = editor;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Object object = ((TreeSelection) editor.getViewer().getSelection()).getFirstElement();
		if (object instanceof AccessRow) {
			AccessRow node = (AccessRow) object;

			// A row the editor cannot revoke never gets the menu.
			if (!editor.canRevoke(node)) {
				editor.hideMenu(menu);
				return;
			}

			// With no access level, the menu is filled for every row except the one whose email
			// matches the signed-in account; ADMIN fills it for any revocable row, and any other
			// level hides it.
			if (editor.accessLevel == null) {
				if (!node.getHint().equals(AccountManager.INSTANCE.getAccountDetails().getEmail())) {
					editor.populateMenu(menu);
				} else {
					editor.hideMenu(menu);
				}
			} else if (editor.accessLevel == AccessRole.ADMIN) {
				editor.populateMenu(menu);
			} else {
				editor.hideMenu(menu);
			}
		}
	}
}
