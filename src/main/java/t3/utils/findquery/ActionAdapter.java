/*
 * Runs a fixed editor action whenever the widget it is attached to is selected, such as a button
 * or menu item click.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.editor.actions.EditorAction;

class ActionAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	final EditorAction action;
	
	ActionAdapter(QueryTabBase panel, EditorAction action) {
		this.action = action;
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		action.execute();
	}
}
