/*
 * When the results area gains focus, it recomputes the window's actions for the tab's shell and
 * records the results tab as the tab's focus location.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class ResultsTabFocusListener extends FocusAdapter {
    final SqlTab owner;

    ResultsTabFocusListener(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.appWindow.updateActions(owner.getShell());
        owner.tabLocation = FocusArea.RESULTS_TAB;
    }
}
