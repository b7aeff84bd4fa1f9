/*
 * Keeps the tab's confirm-view option in step with a check menu item, updates the
 * gridfs_confirm_view setting, copies the item's state into the owning tab and saves that tab's
 * state.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.settings.AppProperties;

/**
 * Toggles the "confirm view" option; selecting it drops the stored setting.
 */
class ConfirmViewListener extends SelectionAdapter
{
    ConfirmViewListener(ViewMenuListener tab, MenuItem item)
    {
        this.tab = tab;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Selecting the item removes the key instead of storing 1. The tab constructor negates
        // getBoolean of this key, and viewFile's remembered dialog uses the same key.
        if (item.getSelection())
            AppProperties.getInstance().getBookmarks().remove("gridfs_confirm_view");
        else AppProperties.getInstance().getBookmarks().put("gridfs_confirm_view", 0);
        tab.owner.confirmView = item.getSelection();
        tab.owner.saveOwnState();
    }

    final MenuItem item;
    final ViewMenuListener tab;
}
