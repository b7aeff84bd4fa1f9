/*
 * Code editor whose context menu gets a separator and a Refresh View item after the entries the
 * base class adds. The item carries the main menu's refresh shortcut and reports clicks to the
 * listener that QueryCodeWidget passes in.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class CodeEditorWithMenu extends ContentAssistHelper {

	final QueryCodeWidget owner;
	final SelectionAdapter menuListener;

	CodeEditorWithMenu(QueryCodeWidget owner, Composite parent, int style, LogLanguage logLanguage, int type, SelectionAdapter menuListener) {
		super(parent, style, logLanguage, type);
		this.owner = owner;
		this.menuListener = menuListener;
	}

	@Override
	protected Menu populateMenu(Menu parentMenu) {
		// The base menu is built first, so the added items come last.
		Menu menu = super.populateMenu(parentMenu);

		MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);

		Image iEmpty = IconRegistry2.getIcon(GuiIcon.Blank);

		MenuItem itemRefresh = new ActionMenuItem(menu, SWT.PUSH);
		itemRefresh.setText("Refresh View");
		ShortcutBinder.setMenuAccelerator(itemRefresh, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
		itemRefresh.setImage(iEmpty);
		itemRefresh.setEnabled(true);
		// Clicks go only to menuListener; this class does not handle them itself.
		itemRefresh.addSelectionListener(menuListener);

		return menu;
	}

}
