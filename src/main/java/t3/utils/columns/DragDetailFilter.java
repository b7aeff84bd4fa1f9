/*
 * Clears only the SWT.HOT bit of each handled event's detail mask, by ANDing with its complement,
 * so every other detail flag passes through unchanged.
 */
package t3.utils.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DragDetailFilter implements Listener {
    final TableColumnsHost owner;

    DragDetailFilter(TableColumnsHost owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        // don't draw the hot (hover) state
        event.detail &= ~SWT.HOT;
    }
};
