/*
 * Click handler for a ButtonTextField that opens the editor dialog for the field's type, seeded
 * with the field's parsed current value. A null dialog means there is no editor for that type, and
 * a return code of 0 writes the edited value back.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.capture.CaptureFlags;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.docsview.editors.CellEditorFactory;

class ButtonSelectionListener extends SelectionAdapter {
    ButtonSelectionListener(ButtonTextField field) {
        this.field = field;
    }

    final ButtonTextField field;

    @Override
    public void widgetSelected(SelectionEvent e) {
        CaptureFlags flags = CaptureFlags.createDefault();
        AbstractDocumentDialog dialog = CellEditorFactory.createEditorDialog(field.fieldType, field.getShell(), flags);
        if (null == dialog) return;
        dialog.setValue(field.currentValue().getValue());
        if (0 == dialog.open())
            field.setValue(dialog.getEditedValue());
    }
}
