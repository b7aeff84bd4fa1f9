package t3.eldanex.gui.q.fieldchange;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;

/**
 * Checks every top-level field of the selector; the check state manager carries the state down to
 * embedded fields.
 */
class SelectAllListener extends SelectionAdapter {
    final DialogOwner owner;

    SelectAllListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (DocumentField field : (List<DocumentField>) owner.schema.getChildren()) {
            // One call per top-level field; an empty schema changes nothing.
            owner.fieldChecker.setChecked(field, true);
        }
    }
}
