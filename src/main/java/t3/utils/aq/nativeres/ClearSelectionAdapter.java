/*
 * Forwards each selection event of its widget to the monitor dialog's onUpdate handler; the event
 * itself is not inspected, so any selection triggers it.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter
{
    final NativeResourceMonitor dialog;
    
    ClearSelectionAdapter(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onUpdate();
    }
    // @formatter:on
}
