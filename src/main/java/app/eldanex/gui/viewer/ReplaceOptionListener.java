/*
 * Keeps the tab's replace option in step with a check menu item. Each selection writes 1 or 0
 * under gridfs_replace, copies the item's state into the owning tab and saves that tab's state.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.settings.AppProperties;

/**
 * Toggles the GridFS replace option and stores it in the settings.
 */
class ReplaceOptionListener extends SelectionAdapter
{
    ReplaceOptionListener(ViewMenuListener tab, MenuItem item)
    {
        this.tab = tab;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The tab constructor turns replaceFiles on only when this value is 1, and askAddOptions
        // remembers its replace answer under the same key.
        if (item.getSelection())
            AppProperties.getInstance().getBookmarks().put("gridfs_replace", 1);
        else AppProperties.getInstance().getBookmarks().put("gridfs_replace", 0);
        tab.owner.replaceFiles = item.getSelection();
        tab.owner.saveOwnState();
    }

    final MenuItem item;
    final ViewMenuListener tab;
}
