/*
 * Refills the menu given at construction from the owning node each time that menu is shown, so its
 * entries match the state at that moment.
 */
package t3.utils.treeview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
	
	final Menu menu;
	final BaseNode owner;
	
	MenuShownListener(BaseNode node, Menu menu) {
		super();
		owner = node;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		owner.populateMenu(menu);
	}

}
