/*
 * Rebuilds the host's context menu each time it is shown: all current items are disposed, then the
 * host's populateMenu fills the same menu again, so the items reflect state at the moment it
 * opens.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class MenuRefreshListener extends MenuAdapter
{
    MenuRefreshListener( ContentAssistHelper host )
    {
        this.host = host;
    }


    @Override
    public void menuShown( MenuEvent e )
    {
        //
        // refresh the popup menu items each time the menu appears
        //
        
        final MenuItem[] menuItems = host.contextMenu.getItems();
        
        // getItems returns its own array, so disposing items inside the loop does not disturb the
        // iteration.
        for( MenuItem menuItem : menuItems )
            menuItem.dispose();

        host.populateMenu( host.contextMenu );
    }
    

    final ContentAssistHelper host;
    
}
