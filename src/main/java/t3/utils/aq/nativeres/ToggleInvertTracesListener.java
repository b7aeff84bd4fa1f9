/*
 * Forwards each selection event of its widget to the monitor dialog's onToggleInvert handler,
 * ignoring the event contents entirely.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleInvertTracesListener extends SelectionAdapter
{
    final NativeResourceMonitor dialog;
    
    ToggleInvertTracesListener(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onToggleInvert();
    }
    // @formatter:on
}
