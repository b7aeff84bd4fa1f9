package t3.eldanex.gui.q.fieldchange;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;

/**
 * Despite the name, it sets every top-level child of the owner's document to UNCHECKED. Nested
 * fields are not visited.
 */
class SelectAllListener2 extends SelectionAdapter {
    final DialogOwner owner;

    SelectAllListener2(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (DocumentField field : (List<DocumentField>) owner.schema.getChildren()) {
            owner.fieldChecker.setChecked(field, false);
        }
    }
}
