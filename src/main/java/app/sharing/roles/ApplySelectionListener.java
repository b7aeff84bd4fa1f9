/*
 * Handles a widget selection by giving a fixed role to the first selected row of the editor's
 * viewer, then refreshing the viewer so that the new role is drawn; a selection that is not an
 * AccessRow is ignored.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.model.AccessRole;

/**
 * Apply the role to the first selected row
 */

class ApplySelectionListener extends SelectionAdapter {

	final AccessRole role;
	final AccessListEditor editor;

	ApplySelectionListener(AccessListEditor editor, AccessRole role) {
		this.editor = editor;
		this.role = role;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object object = ((TreeSelection) editor.getViewer().getSelection()).getFirstElement();
		if (object instanceof AccessRow) {
			((AccessRow) object).setWizard(role);
			editor.getViewer().refresh();
		}
	}
}
