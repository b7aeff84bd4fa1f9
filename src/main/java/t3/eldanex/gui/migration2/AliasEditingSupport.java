/*
 * Makes the alias column of the dataset tree editable with a plain text editor. Only dataset nodes
 * can be edited. The editor starts from the dataset name, and committing does not change the node:
 * it passes the old name and the typed alias to the panel's rename action, which is a no-op until
 * setRenameAction is called.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

class AliasEditingSupport extends EditingSupport {
    final DatasetTreePanel owner;

    AliasEditingSupport(DatasetTreePanel panel, ColumnViewer viewer) {
        super(viewer);
        owner = panel;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new TextCellEditor(owner.viewer.getTree());
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DatasetItemBase;
    }

    @Override
    protected Object getValue(Object element) {
        return ((DatasetItemBase)element).getDescription();
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = ((DatasetItemBase)element).getDataset().getName();
        String alias = (String)value;
        owner.renameAction.accept(name, alias);
    }
}
