/*
 * Table-cell editor for BSON Code values: the cell shows the value as formatted by the converter,
 * and opening the editor runs a modal CodeEditorDialog whose Code becomes the new cell value on
 * OK.
 */
package t3.utils.docsview.editors3;

import org.bson.types.Code;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.FieldValueHandler;
import t3.utils.docsview.editors.DialogEditorBase;

/**
 * A cell editor for a MongoDb Code value.
 */
public class CodeEditorCell extends DialogEditorBase {
	protected final FieldValueHandler converter;

	public CodeEditorCell(Composite parent, FieldValueHandler converter) {
		super(parent);
		this.converter = converter;
	}

	/**
	 * @see t3.utils.docsview.editors.DialogEditorBase#openEditor(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected Object openEditor(Control cellEditorWindow) {
		// The dialog gets no formatter, and the binding is passed as its capture flags.
		CodeEditorDialog dialog = new CodeEditorDialog(getControl().getShell(), null, getBinding());
		dialog.setValue((Code) getValue());
		// A return of 0 means OK; any other result yields null.
		if (0 == dialog.open())
			return dialog.getCodeValue();
		return null;
	}

	@Override
	protected void updateContents(Object value) {
		String text = null;
		if (value != null && (value instanceof Code))
			text = converter.formatForDisplay(value);

		super.updateContents(text);
	}
}
