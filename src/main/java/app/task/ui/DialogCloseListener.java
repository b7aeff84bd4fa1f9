/*
 * Selection listener that calls selectDataMasking on the dialog it was created with, whichever
 * widget fires it, ignoring the event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogCloseListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    DialogCloseListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.selectDataMasking();
    }
}
