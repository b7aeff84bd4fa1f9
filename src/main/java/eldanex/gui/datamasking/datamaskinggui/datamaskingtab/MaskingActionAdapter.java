/*
 * On each selection, executes the command registered as AddSiblingFieldAction.ID through the
 * CommandController fixed at construction. The event details are ignored.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingFieldAction;

class MaskingActionAdapter extends SelectionAdapter {
	final CommandController command;

	MaskingActionAdapter(CommandController commandController) {
		command = commandController;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		command.execute(AddSiblingFieldAction.ID);
	}
}
