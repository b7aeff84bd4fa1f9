/*
 * On a button press, shows a stopping message, asks the host's scan options to stop, and disables
 * the stop button so it cannot be pressed again.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {
	final FieldSelectionPanel host;

	StopScanListener(FieldSelectionPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.scanLabel.setText("Nimbus is stopping the scan...");
		// Re-layout lets the label resize to fit the longer text.
		host.scanLabel.requestLayout();
		host.scanOptions.stop();
		host.stopScanButton.setEnabled(false);
	}
}
