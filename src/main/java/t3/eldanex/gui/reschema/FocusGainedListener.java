package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Gaining focus in the source tree makes the source the selected side.
 */
class FocusGainedListener extends FocusAdapter {
    final ReschemaPanel panel;

    FocusGainedListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The event is not read; any focus gain marks the source side selected.
        this.panel.openSourceSelected();
    }
}
