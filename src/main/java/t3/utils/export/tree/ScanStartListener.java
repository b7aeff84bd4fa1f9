package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.eldanex.gui.reschema.ScanSettings;

/**
 * Forwards the button press to the owner's startScan (default scan settings, no preloaded fields).
 */
class ScanStartListener extends SelectionAdapter {
	final FieldSelectionPanel owner;

	ScanStartListener(FieldSelectionPanel host) {
		this.owner = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startScan(new ScanSettings(), null);
	}

}
