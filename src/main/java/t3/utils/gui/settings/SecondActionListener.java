package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls onAccountAction (sign out) on the owning host each time the widget is selected.
 */
class SecondActionListener extends SelectionAdapter {
	final ActionHost owner;

	SecondActionListener(ActionHost actionHost) {
		owner = actionHost;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onAccountAction();
	}
}
