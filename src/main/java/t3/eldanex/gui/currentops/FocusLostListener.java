/*
 * Focus handler for the tab's controls: on focus loss it calls refreshNow, then passes the
 * slow-seconds combo's current text to applySlowText.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter {
    final CurrentOpsTab owner;
    FocusLostListener(CurrentOpsTab owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        owner.refreshNow();
        owner.applySlowText(owner.slowSecondsCombo.getText());
    }
}
