package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls checkSso on the owning panel each time the widget is selected.
 */
class ActionListener extends SelectionAdapter {
	final ActionPanel owner;

	ActionListener(ActionPanel actionPanel) {
		owner = actionPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.checkSso();
	}
}
