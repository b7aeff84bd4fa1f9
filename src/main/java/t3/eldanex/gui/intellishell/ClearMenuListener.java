/*
 * Menu listener that adds a Clear push item to the menu each time the menu is shown. The item gets
 * a broom icon and the result-view clear shortcut, and choosing it runs a ViewResetListener built
 * on this listener.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ClearMenuListener
	extends MenuAdapter
{
	final ShellOutputPanel owner;
	final Menu menu;

	ClearMenuListener(ShellOutputPanel owner_, Menu menu_)
	{
		owner = owner_;
		menu = menu_;
	}

	@Override
	public void menuShown(MenuEvent event_)
	{
		// A separator goes in only when the menu already holds items, so an empty menu does not
		// start with one.
		if (menu.getItems().length > 0)
		{
			new MenuItem(menu, SWT.SEPARATOR);
		}

		final MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("C&lear");
		item.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
		ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.INTELLISHELL_CLEAR_RESULT_VIEW);
		item.addSelectionListener(new ViewResetListener(this));
	}
}
