/*
 * Keeps a row's type data in step with its type combo and signals that the projection changed.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

class FieldTypeSelectListener extends SelectionAdapter {
	final RefreshTarget refreshTarget;
	final TypeInputEditor fieldRow;
	FieldTypeSelectListener(TypeInputEditor row, RefreshTarget refreshTarget) {
		this.fieldRow = row;
		this.refreshTarget = refreshTarget;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The combo text is parsed and stored before the notice below, so whatever the refresh
		// target does next sees the new type.
		fieldRow.typeData.setType(FieldType.fromString(fieldRow.typeCombo.getText()));
		refreshTarget.projectionChanged();
	}
}
