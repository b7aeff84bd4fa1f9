/*
 * Forwards a button's selection to its ActionPanel, passing that same button to selectProxyMode so
 * the panel knows which one was clicked.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ButtonActionListener extends SelectionAdapter {

	final Button button;
	final ActionPanel owner;

	ButtonActionListener(ActionPanel owner, Button button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.selectProxyMode(button);
	}
}
