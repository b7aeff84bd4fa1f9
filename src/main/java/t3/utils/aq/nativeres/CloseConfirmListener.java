/*
 * Asks the user to confirm with OK or Cancel before the monitor shell is allowed to close.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class CloseConfirmListener extends ShellAdapter
{
    final NativeResourceMonitor dialog;
    
    CloseConfirmListener(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    // @formatter:off
    @Override
    public void shellClosed(ShellEvent e)
    {
        // Asks only when no earlier listener has already vetoed the close; the dialog's answer
        // becomes doit, so declining keeps the shell open.
        if(e.doit)
        {
            e.doit = MessageDialogs.confirmOkCancel(dialog.shell, "Close Native Resource Monitor?",
                                                          "Do you really want to close the native resource monitor?");
        }
        
        super.shellClosed(e);
    }
    // @formatter:on
}
