/*
 * On mouse down, selects the row's button and then runs the action, so the action already sees the
 * button as selected.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OptionClickListener extends MouseAdapter {
    final OptionRow row;
    final Runnable action;

    OptionClickListener(final OptionRow row, final Runnable action) {
        this.row = row;
        this.action = action;
    }

    public void mouseDown(final MouseEvent paramEvent) {
        row.button.setSelection(true);
        action.run();
    }
}
