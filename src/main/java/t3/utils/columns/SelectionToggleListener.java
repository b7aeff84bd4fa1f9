/*
 * Column selection handler that runs onAction on every listener of one column model, unless Ctrl
 * is part of the event's state mask.
 */
package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class SelectionToggleListener extends SelectionAdapter {
    final ColumnModel column;
    final TableColumnsHost owner;

    SelectionToggleListener(TableColumnsHost owner, ColumnModel column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if ((se.stateMask & SWT.CTRL) == 0) { // no action while Ctrl is held
            // asyncExec runs the listeners after the current event has finished dispatching.
            // Display.getCurrent is available here because SWT delivers selection events on the UI
            // thread.
            Display.getCurrent().asyncExec(() -> column.forEachListener((Consumer<ColumnListener>) l -> l.onAction()));
        }
    }
};
