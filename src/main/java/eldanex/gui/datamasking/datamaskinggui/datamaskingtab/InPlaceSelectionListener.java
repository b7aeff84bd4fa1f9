package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;

/**
 * The "overwrite source" link of the unit editor: makes the target the source collection (in-place
 * masking) through the command history.
 */
class InPlaceSelectionListener extends SelectionAdapter
{
	final MaskingTabPanel panel;
	InPlaceSelectionListener(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Run by id through the command manager so that the switch to in-place masking can be
		// undone like the other actions.
		panel.commandManager.execute(MaskInPlaceAction.instanceId);
	}
}
