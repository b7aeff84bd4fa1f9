/*
 * Rebuilds the file table's context menu each time it opens. Every existing item is disposed
 * first, then fillContextMenu adds items for the current selection, so stale or duplicate entries
 * never pile up.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuRefreshListener extends MenuAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    MenuRefreshListener(GridFsViewTab panel, Menu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        for (MenuItem item: menu.getItems())
        {
            item.dispose();
        }
        panel.fillContextMenu(menu);
    }

    final GridFsViewTab panel;
    final Menu menu;
}
