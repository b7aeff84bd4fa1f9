/*
 * Cell editor for binary values: it opens a BinaryEditorDialog and shows the formatted value in
 * the cell. openEditor turns the current value into a Binary before handing it to the dialog, and
 * returns the dialog's result only when OK was pressed.
 */
package t3.utils.docsview.editors3;

import org.bson.types.Binary;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.FieldValueHandler;
import t3.utils.docsview.editors.DialogEditorBase;

public class BinaryCellEditor extends DialogEditorBase {

    protected final FieldValueHandler formatter;

    public BinaryCellEditor(Composite parent, FieldValueHandler formatter) {
        super(parent);
        this.formatter = formatter;
    }

    @Override
    protected Object openEditor(Control cellEditorWindow) {
        BinaryEditorDialog dlg = new BinaryEditorDialog(getControl().getShell(), null, getBinding());

        Object value = getValue();
        // A null cell starts as empty binary data, and a raw byte array is wrapped with subtype 0.
        // Any other class is logged, and null is returned without opening the dialog.
        if (null == value) value = new Binary(new byte[0]);
        if (value instanceof byte[]) value = new Binary((byte) 0, (byte[]) value);
        if (!(value instanceof Binary)) {
            Logger.error("Unexpected class returned as value. Expected Binary got {0}", value.getClass());
            return null;
        }

        dlg.setValue((Binary) value);
        int res = dlg.open();
        if (IDialogConstants.OK_ID == res) {
            return dlg.getBinary();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        // A null value shows as the literal text "null"; anything else goes through the formatter.
        String text = "null";
        if (value != null) {
            text = formatter.format(value, true);
        }
        super.updateContents(text);
    }
}
