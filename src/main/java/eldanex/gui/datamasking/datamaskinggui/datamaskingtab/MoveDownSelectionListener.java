/*
 * On selection, executes the move-down command, looked up by its instance id, through the history
 * controller of the given editor panel.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;

class MoveDownSelectionListener extends SelectionAdapter
{
	final MaskingEditorPanel panel;
	MoveDownSelectionListener(MaskingEditorPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.history.execute(MoveDownAction.instanceId);
	}
}
