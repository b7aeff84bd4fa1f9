package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Change-type item handler; delegates straight to the panel's field type change.
 */
class ChangeFieldTypeListener extends SelectionAdapter {
    final ReschemaPanel view;

    ChangeFieldTypeListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This is the same call as ChangeFieldTypeToolListener, so both controls behave alike.
        view.changeFieldType();
    }
}
