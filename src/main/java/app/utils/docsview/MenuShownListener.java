/*
 * Each time the JSON view's context menu opens, the owner fills it again through fillMenu, so its
 * items are built fresh on every opening.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter
{
    final DocumentViewBase owner;

    MenuShownListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void menuShown( MenuEvent e )
    {
        Menu contextMenu = owner.resultsView.getJsonView().getContextMenu();
        owner.fillMenu( contextMenu );
    }
}
