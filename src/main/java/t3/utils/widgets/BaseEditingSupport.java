package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * An EditingSupport base whose only real work is a hook: asking for a cell editor runs
 * prepareEditor on the element.
 */
public abstract class BaseEditingSupport extends EditingSupport {
    public BaseEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }
    protected abstract void prepareEditor(Object element);

    protected CellEditor getCellEditor(Object element) {
        prepareEditor(element);
        // Because no editor is returned, no cell editor is activated, so only prepareEditor's side
        // effect remains.
        return null;
    }
    protected boolean canEdit(Object element) {
        return true;
    }

    protected Object getValue(Object element) {
        return null;
    }

    protected void setValue(Object element, Object value) {
    }
}
