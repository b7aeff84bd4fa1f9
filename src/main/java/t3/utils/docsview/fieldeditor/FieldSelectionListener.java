/*
 * Click handler for a ValueSelectorField's button that asks CellEditorFactory for a dialog for the
 * type given at construction and stops when there is none. Otherwise it seeds the dialog with the
 * stored value and stores the edited value when open returns 0; setValue drops a null result.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.capture.CaptureFlags;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.docsview.editors.CellEditorFactory;
import app.utils.document.FieldType;

class FieldSelectionListener extends SelectionAdapter {
    FieldSelectionListener(ValueSelectorField field, FieldType type) {
        this.field = field;
        this.fieldType = type;
    }

    final FieldType fieldType;
    final ValueSelectorField field;

    @Override
    public void widgetSelected(SelectionEvent e) {
        CaptureFlags flags = CaptureFlags.createDefault();
        AbstractDocumentDialog dialog = CellEditorFactory.createEditorDialog(fieldType, field.getShell(), flags);
        if (null == dialog) return;
        dialog.setValue(field.currentValue().getValue());
        if (0 == dialog.open())
            field.setValue(dialog.getEditedValue());
    }
}
