/*
 * Text cell editor that only passes its parent to JFace's TextCellEditor, adding no behaviour.
 */
package t3.veltavio.connection;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

class SqlTextCellEditor extends TextCellEditor
{
    SqlTextCellEditor(Composite parent)
    {
        super(parent);
    }
}
