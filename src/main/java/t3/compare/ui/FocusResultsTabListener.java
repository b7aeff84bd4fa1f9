package t3.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

/**
 * Remember the last tab we were active on
 */
class FocusResultsTabListener extends FocusAdapter {
    final FieldBase panel;

    FocusResultsTabListener(FieldBase panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Any focus gained marks the results tab as the active one.
        panel.activeTab = FocusArea.RESULTS_TAB;
    }
}
