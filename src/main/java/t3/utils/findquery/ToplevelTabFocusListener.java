/*
 * When the top-level tab gains focus, this syncs the query tab's state and then marks the
 * top-level tab as the active tab kind.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabKind;

class ToplevelTabFocusListener extends FocusAdapter {

    final QueryTabBase window;

    ToplevelTabFocusListener(final QueryTabBase window) {
        super();
        this.window = window;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        window.refreshNow();
        window.activeTabKind =
            TabKind.TOP_LEVEL_TAB;
    }
}
