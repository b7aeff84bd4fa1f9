package app.sharing.roles;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

// an editing support to simulate table inline cell editor
class InviteEditingSupport extends EditingSupport {

	final Consumer callback;
	final InvitationTableViewer owner;

	InviteEditingSupport(InvitationTableViewer owner, ColumnViewer viewer, Consumer callback) {
		super(viewer);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (element instanceof InviteNode) {
			InviteNode node = (InviteNode) element;
			callback.accept(node.getInvite());

			// we need to refresh viewer
			owner.refreshInvitations();
		}
		return null; // does not edit
	}

	@Override
	protected boolean canEdit(Object element) {
		return (element instanceof InviteNode);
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
