/*
 * Passes the item selected in the dialog's import type combo, cast to TaskType, to selectType
 * whenever a selection event arrives.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskSelectionAdapter extends SelectionAdapter {
    final NewTaskDialog dialog;
    TaskSelectionAdapter(final NewTaskDialog outerType) {
        this.dialog = outerType;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.selectType((TaskType) this.dialog.importTypeCombo.getSelectedItem());
    }
}
