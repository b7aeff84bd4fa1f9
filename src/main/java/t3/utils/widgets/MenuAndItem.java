package t3.utils.widgets;

import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ActionMenuItem;

/**
 * A cascading menu item together with the drop-down menu it opens.
 */
public class MenuAndItem {

    public final Menu menu;

    public final ActionMenuItem menuItem;

    /**
     * Both references are final and set only here.
     */
    public MenuAndItem(Menu menu, ActionMenuItem item) {
        this.menu = menu;
        this.menuItem = item;
    }
}
