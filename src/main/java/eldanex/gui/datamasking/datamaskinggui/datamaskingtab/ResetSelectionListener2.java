package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite its name, this redoes the last undone command and then notifies model listeners.
 */
class ResetSelectionListener2 extends SelectionAdapter
{
	final MaskingTabPanel panel;
	ResetSelectionListener2(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.commandManager.redo();
		panel.dataModel.fireChange();
	}
}
