/*
 * Menu listener that has the connection tree panel fill its context menu each time the menu is
 * about to be shown.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {
    final ConnectionTreePanel owner;

    MenuShownListener(ConnectionTreePanel connectionTreePanel) {
        owner = connectionTreePanel;
    }

    @Override
    public void menuShown(MenuEvent e) {
        owner.populateContextMenu();
    }

}
