/*
 * Calls the dialog's populateContextMenu each time the attached menu is shown; the event itself is
 * not used.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter
{
    final NativeResourceMonitor dialog;
    
    MenuShownListener(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void menuShown(MenuEvent e)
    {
        dialog.populateContextMenu();
    }
    // @formatter:on
}
