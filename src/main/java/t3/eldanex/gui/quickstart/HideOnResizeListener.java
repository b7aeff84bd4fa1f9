/*
 * Hides the owning tab's browser whenever the control it listens to is resized;
 * ShowOnResizeListener does the reverse.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class HideOnResizeListener extends ControlAdapter {

    final QuickstartTab owner;

    HideOnResizeListener(QuickstartTab owner) {
        this.owner = owner;
    }

    public void controlResized(ControlEvent e) {
        owner.browser.setVisible(false);
    }
}
