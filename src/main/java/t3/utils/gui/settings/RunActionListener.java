package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls testConnectivity on the owning panel each time the widget is selected.
 */
class RunActionListener extends SelectionAdapter {
	final ActionPanel owner;

	RunActionListener(ActionPanel actionPanel) {
		owner = actionPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.testConnectivity();
	}
}
