/*
 * Forwards a button press to the host panel's moveSelectedUp.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpButtonListener extends SelectionAdapter{
	final FieldSelectionPanel host;

	MoveUpButtonListener(FieldSelectionPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.moveSelectedUp();
	}
}
