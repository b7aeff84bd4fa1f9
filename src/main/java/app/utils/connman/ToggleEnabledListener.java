package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

/**
 * "Use global settings" of the MongoDB tools tab: the connection's own tool settings are editable
 * only while it is off; while on, the panel shows the application's tool version.
 */
class ToggleEnabledListener extends SelectionAdapter {

	final ConnectionDialog owner;

	ToggleEnabledListener(ConnectionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean useGlobal = owner.useGlobalToolsButton.getSelection();
		owner.toolsPanel.setEnabled(!useGlobal);
		if (useGlobal) {
			// Turning global off leaves the panel's current value as it is.
			owner.toolsPanel.onOptionChanged(AppProperties.getInstance().getToolVersionV2());
		}
	}
}
