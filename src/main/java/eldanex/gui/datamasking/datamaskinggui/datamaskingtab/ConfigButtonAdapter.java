/*
 * On each selection, executes the command registered as AddChildAction.instanceId through the
 * MaskingTabPanel's commandManager and ignores the event details. The panel is fixed when the
 * adapter is constructed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class ConfigButtonAdapter extends SelectionAdapter {
	final MaskingTabPanel panel;

	ConfigButtonAdapter(MaskingTabPanel maskingTabPanel) {
		panel = maskingTabPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		panel.commandManager.execute(AddChildAction.instanceId);
	}
}
