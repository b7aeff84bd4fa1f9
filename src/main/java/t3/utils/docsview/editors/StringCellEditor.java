/*
 * Dialog-backed cell editor whose browse dialog is always created for FieldType.STRING.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

public class StringCellEditor extends ValueDialogCellEditor {

	public StringCellEditor(final Composite parent) {
		super(parent, FieldType.STRING);
	}
}
