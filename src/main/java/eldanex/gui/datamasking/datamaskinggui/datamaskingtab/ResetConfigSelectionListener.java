package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.NewConfigAction;

/**
 * "Reset Configuration" of the unit editor: replaces the mapping with a new one through the command
 * history.
 */
class ResetConfigSelectionListener extends SelectionAdapter
{
	final MaskingTabPanel panel;
	ResetConfigSelectionListener(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The reset runs as a command of the command manager rather than changing the mapping
		// directly, so it enters the command history.
		panel.commandManager.execute(NewConfigAction.instanceId);
	}
}
