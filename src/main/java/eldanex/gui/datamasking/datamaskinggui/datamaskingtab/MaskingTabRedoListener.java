package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redoes the last undone command and then notifies model listeners.
 */
class MaskingTabRedoListener extends SelectionAdapter
{
	final MaskingTabPanel panel;
	MaskingTabRedoListener(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.commandManager.redo();
		// Listeners are told only after the redo, so they see the restored state.
		panel.dataModel.fireChange();
	}
}
