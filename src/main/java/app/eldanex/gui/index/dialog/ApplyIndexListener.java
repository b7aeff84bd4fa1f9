/*
 * Applies the list editor's pending changes to the dialog model's owner index when the attached
 * widget is selected.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyIndexListener extends SelectionAdapter {
	final IndexDialogModel dialogModel;
	final IndexListEditor listEditor;

	ApplyIndexListener(final IndexListEditor listEditor, final IndexDialogModel dialogModel) {
		this.listEditor = listEditor;
		this.dialogModel = dialogModel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The owner is read on each click, so a later setOwner call takes effect.
		listEditor.applyChanges(dialogModel.getOwner());
	}
}
