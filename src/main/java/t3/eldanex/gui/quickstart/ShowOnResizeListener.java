/*
 * Shows the owning tab's browser whenever the control it listens to is resized;
 * HideOnResizeListener does the reverse.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ShowOnResizeListener extends ControlAdapter {

    final QuickstartTab owner;

    ShowOnResizeListener(QuickstartTab owner) {
        this.owner = owner;
    }

    public void controlResized(ControlEvent e) {
        owner.browser.setVisible(true);
    }
}
