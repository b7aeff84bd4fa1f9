/*
 * Forwards each selection event of its widget to the monitor dialog's onToggleAutoUpdate handler;
 * the event object itself is ignored.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectionAdapter extends SelectionAdapter
{
    final NativeResourceMonitor dialog;
    
    CopySelectionAdapter(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onToggleAutoUpdate();
    }
    // @formatter:on
}
