/*
 * Shared by the options tab's controls: whenever any of them gains focus, the owner's focus area
 * is set to STAGES.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class OptionsTabFocusListener extends FocusAdapter {
    final OptionsTab tab;

    OptionsTabFocusListener(OptionsTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.focusArea = FocusArea.STAGES;
    }
}
