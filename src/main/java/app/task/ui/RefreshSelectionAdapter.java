/*
 * Calls saveFile on the toolbar's runner when the widget fires a selection; the event's details
 * are not read.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
    final TaskToolBar toolBar;
    RefreshSelectionAdapter(final TaskToolBar outerType) {
        this.toolBar = outerType;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.toolBar.runner.saveFile();
    }
}
