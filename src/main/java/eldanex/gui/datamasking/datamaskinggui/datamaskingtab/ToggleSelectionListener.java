/*
 * On selection, executes the move-up command, looked up by its instance id, through the command
 * manager held by the given tab panel.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class ToggleSelectionListener extends SelectionAdapter
{
	final MaskingTabPanel panel;
	ToggleSelectionListener(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.commandManager.execute(MoveUpAction.instanceId);
	}
}
