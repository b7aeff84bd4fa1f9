/*
 * Whenever the scope editor gains focus, the owning MapReduceTab records STAGES as its focus area;
 * nothing else changes.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class ScopeFocusListener extends FocusAdapter {
    final GlobalScopeTab tab;

    ScopeFocusListener(GlobalScopeTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.focusArea = FocusArea.STAGES;
    }
}
