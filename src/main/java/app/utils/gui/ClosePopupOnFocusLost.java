/*
 * Focus listener that hides and then disposes a popup shell shortly after the popup loses focus,
 * using the parent shell's display to schedule the close.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class ClosePopupOnFocusLost extends FocusAdapter {

    final Shell popup;
    final Shell parent;

    ClosePopupOnFocusLost(Shell popup, Shell parent) {
        this.popup = popup;
        this.parent = parent;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (this.popup.isDisposed()) {
            return;
        }
        Display display = this.parent.getDisplay();
        Shell thisMenu = this.popup;
        // The close waits 100 ms on the display timer, so the popup is checked again when the
        // timer fires because it may have been disposed in the meantime.
        display.timerExec(100, () -> {
            if (SwtUtils.isWidgetDisposedOrNull(thisMenu)) {
                return;
            }
            thisMenu.setVisible(false);
            thisMenu.dispose();
        });
    }

}
