/*
 * Forwards each selection event of its widget to the monitor dialog's onSetBaseline handler,
 * without looking at the event contents.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionAdapter extends SelectionAdapter
{
    final NativeResourceMonitor dialog;
    
    CollapseSelectionAdapter(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onSetBaseline();
    }
    // @formatter:on
}
