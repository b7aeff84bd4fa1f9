/*
 * Keeps an UpdatesTelemetryPage's auto-download button enabled only while its check-updates button
 * is selected, re-checked on every selection event.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxEnableListener extends SelectionAdapter {

	final UpdatesTelemetryPage owner;

	CheckboxEnableListener(UpdatesTelemetryPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.autoDownloadButton.setEnabled(owner.checkUpdatesButton.getSelection());
	}
}
