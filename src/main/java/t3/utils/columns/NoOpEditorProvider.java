/*
 * Editor provider for columns that cannot be edited: it never creates an editor, reports no cell
 * as editable, returns null as the value and ignores values written to it.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

class NoOpEditorProvider implements CellEditorProvider {
    NoOpEditorProvider(SimpleColumn x) {
        owner=x;
    }
    final SimpleColumn owner;

    @Override
    public CellEditor createEditor(Object row, Composite parentControl) {
        return null;
    }

    @Override
    public boolean canEdit(Object alsoRow) {
        return false;
    }

    @Override
    public Object getValue(Object uselessRow) {
        return null;
    }

    @Override
    public void setValue(Object alsoUselessRow, Object value) {}
}
