/*
 * Focus listener that records the results tab as the panel's current tab each time the watched
 * control gains focus; losing focus changes nothing.
 */
package t3.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabKind;

/**
 * Remember the last tab we were active on
 */
class FocusResultsTabListener extends FocusAdapter {
    final ComparisonResultsTab panel;

    FocusResultsTabListener(ComparisonResultsTab panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.currentTab = TabKind.RESULTS_TAB;
    }
}
