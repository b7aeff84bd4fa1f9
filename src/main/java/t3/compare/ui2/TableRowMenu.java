/*
 * Rebuilds the match table's context menu each time it opens: earlier items are disposed, then Add
 * and Remove entries are created, each wired to a listener that calls back into the dialog. Remove
 * also gets the general remove-item shortcut.
 */
package t3.compare.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;

class TableRowMenu extends MenuAdapter {
	final Menu menu;
	final CompareDialog dialog;

	TableRowMenu(CompareDialog dialog, Menu menu) {
		this.dialog = dialog;
		this.menu = menu;
	}

	@Override
	public void menuShown(final MenuEvent me0) {
		MenuItem[] items0 = this.menu.getItems();

		// Disposing first keeps entries from piling up, since menuShown runs on every opening.
		for (MenuItem item : items0) {
			item.dispose();
		}

		// The selection read when the menu opens decides whether Remove is enabled; a null array
		// disables it.
		TableItem[] items1 = dialog.matchTable.getSelection();

		ActionMenuItem menuItem0 = new ActionMenuItem(menu, SWT.NONE);
		menuItem0.setText("&Add");
		// Add is always enabled; Remove is enabled only while at least one row is selected.
		menuItem0.setEnabled(true);
		menuItem0.addSelectionListener(new AddMenuItemListener(this));

		menuItem0 = new ActionMenuItem(menu, SWT.NONE);
		menuItem0.setText("R&emove");
		ShortcutBinder.setMenuAccelerator(menuItem0, ShortcutAction2.GENERAL_REMOVE_ITEM);
		menuItem0.setEnabled(items1 != null && items1.length > 0);
		menuItem0.addSelectionListener(new RemoveMenuItemListener(this));

	}
}
