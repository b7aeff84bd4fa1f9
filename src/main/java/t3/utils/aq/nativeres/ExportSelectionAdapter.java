/*
 * Forwards each selection event of its widget to the monitor dialog's onToggleHideRoots handler,
 * ignoring the event contents entirely.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionAdapter extends SelectionAdapter
{
    final NativeResourceMonitor dialog;
    
    ExportSelectionAdapter(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onToggleHideRoots();
    }
    // @formatter:on
}
