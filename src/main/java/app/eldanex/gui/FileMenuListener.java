package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ActionMenuItem;
import t3.utils.widgets.SwtUtils;

/**
 * Updates the File menu when it opens: the entries that act on a connection follow the selection
 * in the connection tree, and the server entries are arranged for the selected connection.
 */
class FileMenuListener extends MenuAdapter {
	final ShellMenu owner;
	final ActionMenuItem addDatabaseItem;
	final Menu fileMenu;
	final ActionMenuItem sqlConnectionItem;

	FileMenuListener(ShellMenu owner, ActionMenuItem addDatabaseItem, Menu fileMenu, ActionMenuItem sqlConnectionItem) {
		this.owner = owner;
		this.addDatabaseItem = addDatabaseItem;
		this.fileMenu = fileMenu;
		this.sqlConnectionItem = sqlConnectionItem;
	}

	@Override
	public void menuShown(MenuEvent e) {
		ConnectionTreeView tree = owner.appWindow.getResultsView();
		Object[] selection = tree == null ? null : tree.getSelectedData();
		// True only when the tree view exists and has at least one selected item.
		boolean connected = selection != null && selection.length > 0;
		SwtUtils.setMenuItemEnabled(addDatabaseItem, connected);
		// Connection items are rearranged only when something is selected; otherwise they keep
		// their last arrangement.
		if (connected) {
			owner.updateConnectionItems(fileMenu, tree);
		}
		// Server entries follow the same selection test as addDatabaseItem.
		SwtUtils.setMenuItemEnabled(owner.serverStatusChartsItem, connected);
		SwtUtils.setMenuItemEnabled(owner.serverStatusItem, connected);
		SwtUtils.setMenuItemEnabled(owner.serverBuildInfoItem, connected);
	}
}
