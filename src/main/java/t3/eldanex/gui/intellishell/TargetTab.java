/*
 * Selection listener for the connection status bar that passes the event's text to the bar's
 * linkAction, and does nothing when no action is set.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetTab extends SelectionAdapter
{
    final ConnectionStatusBar bar;

    TargetTab(ConnectionStatusBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if (bar.linkAction != null) {
            bar.linkAction.accept(event.text);
        }
    }
}
