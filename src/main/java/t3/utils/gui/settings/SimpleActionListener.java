package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls refreshLicenseStatusAsync on the owning host each time the widget is selected.
 */
class SimpleActionListener extends SelectionAdapter {
	final ActionHost owner;

	SimpleActionListener(ActionHost actionHost) {
		owner = actionHost;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.refreshLicenseStatusAsync();
	}
}
