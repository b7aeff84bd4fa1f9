package app.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.index.util.ClusteredIndexes;
import t3.utils.widgets.SwtUtils;

/**
 * Fills the index tree's context menu when it is shown, with the same actions and the same
 * enablement rules as the toolbar.
 */
class IndexMenuListener extends MenuAdapter {
	final IndexManagerTab tab;
	final Menu menu;

	IndexMenuListener(IndexManagerTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The menu is rebuilt each time it opens, so the old items go first or entries would pile
		// up.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		tab.createMenuItem(menu, "Add index", tab::addIndex);

		if (tab.selectedIndex != null) {
			// The _id or clustered index cannot be edited, dropped, hidden or copied. Those
			// entries are disabled or left out.
			final boolean clusteredIndex = ClusteredIndexes.isIdOrClusteredIndex(tab.selectedIndex);

			tab.createMenuItem(menu, "Edit index", tab::editIndex).setEnabled(!clusteredIndex);
			tab.createMenuItem(menu, "Drop index", tab::dropIndex).setEnabled(!clusteredIndex);
			tab.createMenuItem(menu, "View details", tab::viewIndexDetails);

			if (tab.hiddenIndexSupported && !clusteredIndex) {
				// Assumes getLastEvent is non-null for the selected index when hiding is
				// supported.
				final boolean hidden = tab.selectedIndex.getLastEvent().isHidden();
				tab.createMenuItem(menu, hidden ? "Unhide index" : "Hide index", () -> tab.toggleHidden(tab.selectedIndex));
			}

			// Copy and Paste appear only while the matching toolbar items exist.
			if (!SwtUtils.isWidgetDisposedOrNull(tab.copyItem)) {
				new MenuItem(menu, SWT.SEPARATOR);
				tab.createMenuItem(menu, "Copy", tab::copyIndex).setEnabled(!clusteredIndex);
			}
		}

		if (!SwtUtils.isWidgetDisposedOrNull(tab.pasteItem)) {
			tab.createMenuItem(menu, "Paste", tab::pasteIndex).setEnabled(tab.pasteItem.getEnabled());
		}

		new MenuItem(menu, SWT.SEPARATOR);
		tab.createMenuItem(menu, "Refresh", () -> tab.refreshIndexes(tab.selectedIndex != null ? tab.selectedIndex.getName() : ""));
	}
}
