/*
 * When an operator is picked, rebuilds the value editor from it, lays out the value area and the
 * parent panel again, then focuses the value editor through asyncExec so focus lands after the new
 * layout.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperatorSelectionListener extends SelectionAdapter {

	final FieldRuleEditor editor;

	OperatorSelectionListener(FieldRuleEditor editor) {
		super();
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.refreshFromOperator();
		editor.valueComposite.layout(true);
		editor.parentPanel.refreshLayout();
		editor.getDisplay().asyncExec(() -> {
			editor.valueEditor.requestFocus();
		});
	}

}
