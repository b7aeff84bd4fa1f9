package t3.eldanex.gui.q.fieldchange;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;

/**
 * Sets every top-level child of the owner's document to UNCHECKED. Nested
 * fields are not visited.
 */
class DeselectAllListener extends SelectionAdapter {
    final DialogOwner owner;

    DeselectAllListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The schema is read on each click, so fields added since the listener was created are
        // included.
        for (DocumentField field : (List<DocumentField>) owner.schema.getChildren()) {
            owner.fieldChecker.setChecked(field, false);
        }
    }
}
