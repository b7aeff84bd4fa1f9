package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.MoveToParentMenuListener;

class TopLevelFocusListener extends FocusAdapter {
    final SqlTab owner;

    TopLevelFocusListener(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.tabLocation = MoveToParentMenuListener.TOP_LEVEL_TAB;
        owner.onTabFocused();
    }
}
