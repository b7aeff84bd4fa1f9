/*
 * Whenever a control of the MapOptions tab gains focus, that tab's owner sets its focus area to
 * STAGES, and nothing more.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class StagesFocusListener extends FocusAdapter {
    final MapOptions tab;

    StagesFocusListener(MapOptions tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.focusArea = FocusArea.STAGES;
    }
}
