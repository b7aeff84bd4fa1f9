/*
 * Cell editor whose value editor is a BooleanValueEditor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors2.BooleanValueEditor;
import t3.utils.docsview.editors2.ValueEditor;

public class ValueEditorPanel extends ButtonTextCellEditor {
    BooleanValueEditor booleanEditor;
    public ValueEditorPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected ValueEditor createValueEditor() {
        // The created editor is kept in booleanEditor as well as being returned.
        booleanEditor = new BooleanValueEditor();
        return booleanEditor;
    }
}
