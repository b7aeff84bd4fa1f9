/*
 * Mouse handler for a tooltip's popup shell; the shell passed in only supplies the display that
 * runs the dispose timer.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

/* Hides the popup on mouse down and disposes it shortly after */
class PopupDismissListener extends MouseAdapter {

    final Shell shell;
    final Tooltip owner;
    PopupDismissListener(Tooltip tooltip, Shell shell) {
        owner = tooltip;
        this.shell = shell;
    }

    public void mouseDown(MouseEvent event) {
        // A click that arrives after disposal returns here instead of touching a disposed shell.
        if(owner.popupShell.isDisposed()){
            return;
        }

        owner.popupShell.setVisible(false);
        shell.getDisplay().timerExec(100, owner.popupShell::dispose);
    }
}
