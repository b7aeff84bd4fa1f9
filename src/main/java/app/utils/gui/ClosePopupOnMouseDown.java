/*
 * Closes a popup shell shortly after a mouse press. The press schedules a timer on the anchor
 * shell's display, and after 100 ms the popup is hidden and disposed.
 */
package app.utils.gui;

import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ClosePopupOnMouseDown extends MouseAdapter {

    final Shell anchor;
    final Shell popup;

    ClosePopupOnMouseDown(final Shell popupShell, final Shell boundsCalc) {
        this.popup = popupShell;
        this.anchor = boundsCalc;
    }

    @Override
    public void mouseDown(final MouseEvent e) {
        if (this.popup.isDisposed()) {
            return;
        }
        final Display d = this.anchor.getDisplay();
        final Shell popupShell = this.popup;
        // The disposal check is repeated inside the timer because the popup can be disposed
        // elsewhere during the 100 ms wait.
        d.timerExec(100, () -> {
            if (isWidgetDisposedOrNull(popupShell)) {
                return;
            }
            popupShell.setVisible(false);
            popupShell.dispose();
        });
    }
}
