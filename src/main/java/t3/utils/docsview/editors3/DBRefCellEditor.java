/*
 * Cell editor for database references: it opens a DBRefEditorDialog and returns the edited DBRef
 * when the user presses OK, or null otherwise. A BsonDbPointer is converted to a DBRef first,
 * because the dialog casts its value to DBRef.
 */
package t3.utils.docsview.editors3;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.MongoUtils;
import app.utils.FieldValueHandler;
import t3.utils.docsview.editors.DialogEditorBase;

public class DBRefCellEditor extends DialogEditorBase {

    protected final FieldValueHandler formatter;

    public DBRefCellEditor(Composite parent, FieldValueHandler formatter) {
        super(parent);
        this.formatter = formatter;
    }

    @Override
    protected Object openEditor(Control cellEditorWindow) {
        DBRefEditorDialog dlg = new DBRefEditorDialog(getControl().getShell(), formatter, getBinding());

        Object value = getValue();
        if (value instanceof BsonDbPointer) {
            value = MongoUtils.toDBRef((BsonDbPointer) value);
        }
        dlg.setValue(value);
        int res = dlg.open();
        if (IDialogConstants.OK_ID == res) {
            return dlg.getDbRef();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        // Only a DBRef gets display text; any other value, including a BsonDbPointer, passes null
        // on to the base class.
        String text = null;
        if (value != null && value instanceof DBRef) {
            text = formatter.formatForDisplay(value);
        }
        super.updateContents(text);
    }

}
