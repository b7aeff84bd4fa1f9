/*
 * Opens a drop-down menu under the owner's view-settings tool item.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuDropdownSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;
    final Menu menu;

    MenuDropdownSelectionListener( DocumentViewBase owner, Menu menu )
    {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // The owner is refreshed before the menu appears.
        owner.refreshNow();

        // The menu is placed at the item's bottom-left corner. The point is converted with
        // toDisplay because Menu.setLocation expects display coordinates, not coordinates relative
        // to the toolbar.
        Rectangle bounds = owner.viewSettingsItem.getBounds();
        Point p = new Point( bounds.x, bounds.y + bounds.height );
        p = owner.viewSettingsBar.toDisplay( p );
        menu.setLocation( p.x, p.y );
        menu.setVisible( true );
    }
}
