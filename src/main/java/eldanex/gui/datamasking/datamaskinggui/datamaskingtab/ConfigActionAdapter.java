/*
 * On each widget selection, asks the panel's history to execute the command registered as
 * AddChildAction.instanceId. The event details are ignored, so this handler can only trigger that
 * one command.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class ConfigActionAdapter extends SelectionAdapter {
	final MaskingEditorPanel panel;

	ConfigActionAdapter(MaskingEditorPanel maskingTabPanel2) {
		panel = maskingTabPanel2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.history.execute(AddChildAction.instanceId);
	}
}
