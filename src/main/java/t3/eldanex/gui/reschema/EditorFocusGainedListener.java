/*
 * Focus handler that calls the panel's openTargetSelected each time the control it is attached to
 * gains keyboard focus.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusGainedListener
extends FocusAdapter {
    final ReschemaPanel panel;

    EditorFocusGainedListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void focusGained(FocusEvent e) {
        this.panel.openTargetSelected();
    }
}
