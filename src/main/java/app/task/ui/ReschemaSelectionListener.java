/*
 * Forwards a radio selection to NewTaskDialog.selectReschema, which sets RESCHEMA as the chosen
 * type.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReschemaSelectionListener extends SelectionAdapter {

    final NewTaskDialog dialog;

    ReschemaSelectionListener(NewTaskDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.selectReschema();
    }
}
