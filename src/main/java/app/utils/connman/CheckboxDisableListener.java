/*
 * Makes choosing the manual radio button untick the URI radio button and disable the URI text
 * field.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxDisableListener extends SelectionAdapter {
	final NewConnectionDialog owner;
	
	CheckboxDisableListener(NewConnectionDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the manual selection acts; selecting anything else leaves the URI controls as they
		// are, so this listener never re-enables them.
		if(owner.manualRadio.getSelection()) {
			owner.uriRadio.setSelection(false);
			owner.uriText.setEnabled(false);
		}
	}
}
