package t3.utils.docsview.editors3;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.bson.ObjectIdView;
import t3.utils.docsview.editors.ButtonTextCellEditor;
import t3.utils.docsview.editors2.ValueEditor;

/**
 * Cell editor whose value editor is an object id view.
 */
public class ValueCellFactory extends ButtonTextCellEditor {
	
	public ValueCellFactory(Composite parent) {
		super(parent);
	}
	
	/** creates the viewer inside this tree cell editor.
	 */
	@Override
	protected ValueEditor createValueEditor() {
		// A new ObjectIdView is created on every call.
		return new ObjectIdView();
	}
}
