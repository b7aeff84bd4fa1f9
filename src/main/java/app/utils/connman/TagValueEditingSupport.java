package app.utils.connman;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.docsview.FocusableTableViewer;

/**
 * Edits the value of a tag row in place.
 */
class TagValueEditingSupport extends EditingSupport {
	final TagsDialog owner;
	final FocusableTableViewer viewer;

	TagValueEditingSupport(TagsDialog owner, FocusableTableViewer viewer) {
		super(viewer);
		this.owner = owner;
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new text editor is created on the viewer's table for each edit.
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only ConnectionItem rows are editable, which keeps the casts below valid.
		return element instanceof ConnectionItem;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ConnectionItem) element).value;
	}

	/**
	 * Null becomes empty and the text is trimmed before it is stored as the value. The row is then
	 * repainted.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		((ConnectionItem) element).value = value == null ? "" : value.toString().trim();
		viewer.update(element, null);
	}
}
