/*
 * Forwards a radio selection to NewTaskDialog.selectDataCompare, which marks DCS as the chosen
 * task type.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DataCompareSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    DataCompareSelectionListener(NewTaskDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.selectDataCompare();
    }
}
