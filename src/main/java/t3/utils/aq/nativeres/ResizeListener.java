/*
 * Handles shell resizes only while the dialog's resizing flag is clear. It leaves compact mode if
 * compactView is set, otherwise saves the window state, then syncs compactItem's selection with
 * compactView.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeListener extends ControlAdapter
{
    final NativeResourceMonitor dialog;
    
    ResizeListener(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    public void controlResized(ControlEvent e)
    {
        if (dialog.shell.isDisposed())
            return;
        
        if(!dialog.resizing)
        {
            if (dialog.compactView)
                dialog.exitCompactMode();
            else
                dialog.saveWindowState();
            
            dialog.compactItem.setSelection(dialog.compactView);
        }
    }
    // @formatter:on
}
