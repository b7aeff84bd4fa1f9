/*
 * On focus gain, sets the owning SQL tab's location to the top-level tab and then runs its
 * tab-focused handling.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class TopLevelFocusListener extends FocusAdapter {
    final SqlTab owner;

    TopLevelFocusListener(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.tabLocation = FocusArea.TOP_LEVEL_TAB;
        owner.onTabFocused();
    }
}
