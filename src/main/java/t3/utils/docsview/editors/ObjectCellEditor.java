/*
 * Button text cell editor whose text is parsed and formatted by a NumberValueEditor, which also
 * drives its invalid-input coloring.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors2.NumberValueEditor;
import t3.utils.docsview.editors2.ValueEditor;

public class ObjectCellEditor extends ButtonTextCellEditor {

	public ObjectCellEditor(final Composite parent) {
		super(parent);
	}

	protected ValueEditor createValueEditor() {
		return new NumberValueEditor();
	}

}
