/*
 * Runs the move-up command, looked up by its instance id, through the given command controller
 * each time the widget is selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class ApplySelectionListener extends SelectionAdapter
{
	final CommandController history;
	ApplySelectionListener(CommandController history) {this.history = history;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		history.execute(MoveUpAction.instanceId);
	}
}
