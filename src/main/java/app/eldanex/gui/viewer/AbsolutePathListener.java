/*
 * Keeps the tab's absolute-path option in step with a check menu item. Each selection writes 1 or
 * 0 under the gridfs_add_abs_path setting, copies the item's state into the owning tab and saves
 * that tab's state.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.settings.AppProperties;

/**
 * Toggles the "add absolute path" option and stores it in the settings.
 */
class AbsolutePathListener extends SelectionAdapter
{
    AbsolutePathListener(ViewMenuListener tab, MenuItem item)
    {
        this.tab = tab;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The GridFsViewTab constructor treats only a stored 1 as on, and askAddOptions remembers
        // its answer under this same key.
        if (item.getSelection())
            AppProperties.getInstance().getBookmarks().put("gridfs_add_abs_path", 1);
        else AppProperties.getInstance().getBookmarks().put("gridfs_add_abs_path", 0);
        tab.owner.addAbsolutePath = item.getSelection();
        tab.owner.saveOwnState();
    }

    final MenuItem item;
    final ViewMenuListener tab;
}
