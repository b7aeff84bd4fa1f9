package app.eldanex.gui.viewer;

import java.util.WeakHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

import t3.utils.docsview.editors.CellEditorFactory;
import app.utils.document.FieldType;
import t3.utils.gridfs.GridFsEntry;

/**
 * Editing support for the file name column.
 */
public class FileNameEditingSupport extends EditingSupport
{
    /**
     * @param panel The panel's entry point.
     * @param viewer Table being edited.
     */
    public FileNameEditingSupport(GridFsViewTab panel, TableViewer viewer)
    {
        super(viewer);
        this.panel = panel;
        this.viewer = viewer;
    }

    /**
     * Edit cell contents - simply a text box, one per table.
     */
    @Override
    protected CellEditor getCellEditor(Object element)
    {
        // One editor is cached per table; the weak map lets an entry go once its table is no
        // longer referenced.
        return (CellEditor)editorCache.computeIfAbsent(viewer.getTable(),
            k -> CellEditorFactory.createCellEditor(FieldType.STRING, (Table)k));
    }

    @Override
    protected boolean canEdit(Object element)
    {
        // Every row is editable.
        return true;
    }

    /**
     * @see GridFsEntry#getName()
     * @return Cell value
     */
    @Override
    protected Object getValue(Object element)
    {
        // Anything other than a GridFS entry shows as an empty string.
        if (element == null) return "";
        if (element instanceof GridFsEntry)
            return ((GridFsEntry)element).getName();
        return "";
    }

    /**
     * Renames the file to the edited value.
     */
    @Override
    protected void setValue(Object element, Object value)
    {
        if (element == null) return;
        // Non-entry elements are ignored; the value is cast to String, which the string cell
        // editor supplies.
        if (element instanceof GridFsEntry)
            panel.renameFileTo((GridFsEntry)element, (String)value);
    }

    protected final GridFsViewTab panel;
    protected final TableViewer viewer;
    private final WeakHashMap editorCache = new WeakHashMap();
}
