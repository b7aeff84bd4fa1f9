package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the button press to the owner's startScan.
 */
class ScanStartListener extends SelectionAdapter {
	final SelectionController owner;

	ScanStartListener(SelectionController host) {
		this.owner = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startScan();
	}

}
