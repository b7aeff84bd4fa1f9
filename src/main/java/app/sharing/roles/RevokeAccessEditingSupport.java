package app.sharing.roles;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

// an editing support to simulate a delete button in the cell: activating it revokes the access
class RevokeAccessEditingSupport extends EditingSupport {

	final AccessListEditor editor;

	RevokeAccessEditingSupport(AccessListEditor editor, ColumnViewer viewer) {
		super(viewer);
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (element instanceof AccessRow) {
			editor.revokeAccess((AccessRow) element);
		}
		return null; // does not edit
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof AccessRow && editor.canRevoke((AccessRow) element);
	}

	@Override
	protected Object getValue(Object element) {
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// do not edit
	}
}
