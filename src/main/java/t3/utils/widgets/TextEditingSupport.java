/*
 * EditingSupport that by default offers one shared TextCellEditor, built on the viewer's table or
 * tree control, for every element. Subclasses supply getValue and setValue.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public abstract class TextEditingSupport extends EditingSupport {
    private final TextCellEditor textEditor;

    public TextEditingSupport(ColumnViewer viewer, Composite composite) {
        super(viewer);
        this.textEditor = new TextCellEditor(composite);
    }

    public TextEditingSupport(TableViewer viewer) {
        this(viewer, viewer.getTable());
    }

    public TextEditingSupport(TreeViewer viewer) {
        this(viewer, viewer.getTree());
    }

    /**
     * Override this to pick or prepare an editor per element; the default returns the single
     * editor built in the constructor.
     */
    protected TextCellEditor getTextEditor(Object element) {
        return textEditor;
    }

    protected boolean canEdit(Object element) {
        return true;
    }

    protected CellEditor getCellEditor(Object element) {
        return getTextEditor(element);
    }
}
