package t3.utils.findquery;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Marks the top-level tab as the focused area whenever it gains focus.
 */
class TabFocusListener extends FocusAdapter {

    final AppWindow window;

    TabFocusListener(final AppWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        window.prepareAction();
        window.focusArea =
            MoveToParentMenuListener.TOP_LEVEL_TAB;
    }
}
