/*
 * Button text cell editor whose text is parsed and formatted by a DateValueEditor instead of the
 * default string editor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors2.DateValueEditor;
import t3.utils.docsview.editors2.ValueEditor;

public class DateCellEditor extends ButtonTextCellEditor {

	public DateCellEditor(Composite parent) {
		super(parent);
	}
	
	protected ValueEditor createValueEditor() {
		return new DateValueEditor();
	}

}
