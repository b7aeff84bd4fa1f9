/*
 * Rebuilds the save drop-down menu each time it opens: a Save query as item with its shortcut,
 * plus a team folder item when team sharing is enabled.
 */
package t3.utils.findquery;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.FeatureFlags;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.TabKind;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.history.QueryFolderDialogs;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;

class SaveQueryMenuListener extends MenuAdapter {

	final QueryTabBase panel;
	final Menu menu;
	
	SaveQueryMenuListener(QueryTabBase parent, Menu menu) {
		this.panel = parent;
		this.menu = menu;
	}
	
	public void menuShown(MenuEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		MenuItem[] items = menu.getItems();
		// Old items are disposed first so that repeated openings do not stack duplicate entries.
		for(MenuItem item : items) {
			item.dispose();
		}
		
		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setImage(IconRegistry2.getIcon(GuiIcon.SaveAs));
		item.setText("&Save query as");
		item.addListener(SWT.Selection, e1 -> panel.saveQueryAs());
		ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY_AS);
		
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			new MenuItem(menu,  SWT.SEPARATOR);
			// With no current query, the resource passed is null.
			QueryFolderDialogs.createReadOnlyItem(
					menu, 
					Optional.ofNullable((SavedQuery)panel.getQuery())
					.map(q -> q.getResource()).orElse(null), 
					SavedQuery.queryTypeNames());
		}
	}
	
}
