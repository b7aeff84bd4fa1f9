/*
 * Rebuilds the host's menu each time SWT reports a menu request, before the menu opens.
 */
package app.utils.gui;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;

class MenuDetectHandler implements MenuDetectListener
{
    final ActionHost host;

    MenuDetectHandler(ActionHost host)
    {
        this.host = host;
    }

    @Override public void menuDetected(MenuDetectEvent e)
    {
        host.rebuildMenu();
    }
}
