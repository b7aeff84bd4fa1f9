package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Context menu of the export unit table, rebuilt each time it opens: edit the mappings of the
 * selected units or remove them.
 */
class RedoListener extends MenuAdapter {
	final ExportContext context;
	final MigrationToSqlTab tab;
	final Menu menu;

	RedoListener(ExportContext context, MigrationToSqlTab tab, Menu menu) {
		this.context = context;
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The items are rebuilt each time the menu is shown, so their enabled state follows the
		// current selection.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		// Both items are disabled while no unit is selected.
		boolean selected = !tab.getSelectedUnits().isEmpty();

		MenuItem editItem = new MenuItem(menu, SWT.PUSH);
		editItem.setText("Edit mappings");
		editItem.setEnabled(selected);
		editItem.addListener(SWT.Selection, event -> tab.openSelectedMappings());

		MenuItem removeItem = new MenuItem(menu, SWT.PUSH);
		removeItem.setText("Remove");
		removeItem.setEnabled(selected);
		removeItem.addListener(SWT.Selection, event -> tab.deleteSelectedUnits());
	}
}
