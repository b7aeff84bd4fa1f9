/*
 * Table-cell editor for Code values that edits them in a CodeWithScopeEditorDialog, passing the
 * converter and the binding, and shows the converter's display text in the cell.
 */
package t3.utils.docsview.editors3;

import org.bson.types.Code;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.FieldValueHandler;
import t3.utils.docsview.editors.DialogEditorBase;

/**
 * Cell editor for Code instances.
 */
public class CodeValueCell extends DialogEditorBase {
	protected FieldValueHandler converter;

	public CodeValueCell(Composite parent, FieldValueHandler converter) {
		super(parent);
		this.converter = converter;
	}
	
	/**
	 * @see t3.utils.docsview.editors.DialogEditorBase#openEditor(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected Object openEditor(Control cellEditorWindow) {
		CodeWithScopeEditorDialog dialog = new CodeWithScopeEditorDialog(getControl().getShell(), converter, getBinding());
		dialog.setValue(getValue());
		// On OK (return code 0) the dialog's code-with-scope result replaces the cell value;
		// otherwise null is returned.
		if (0 == dialog.open())
			return dialog.getCodeWithScope();
		return null;
	}

	@Override
	protected void updateContents(Object value) {
		String text = null;
		// Null or non-Code values leave the text null.
		if (value instanceof Code) {
			text = converter.formatForDisplay(value);
		}
		super.updateContents(text);
	}
}
