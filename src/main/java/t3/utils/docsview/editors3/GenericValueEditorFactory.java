package t3.utils.docsview.editors3;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.bson.TimestampView;
import t3.utils.docsview.editors.ButtonTextCellEditor;
import t3.utils.docsview.editors2.ValueEditor;

/**
 * Cell editor whose value editor is a timestamp view.
 */
public class GenericValueEditorFactory extends ButtonTextCellEditor {
	
	public GenericValueEditorFactory(Composite parent) {
		super(parent);
	}
	
	/** creates the viewer inside this tree cell editor.
	 */
	@Override
	protected ValueEditor createValueEditor() {
		// A new TimestampView is created on every call.
		return new TimestampView();
	}
}
