/*
 * Selection handler that writes NEVER_UPDATE into the settings dialog's targetUpdateMode field,
 * replacing any earlier mode choice.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class NeverUpdateListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	NeverUpdateListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	public void widgetSelected(SelectionEvent event) {
		dialog.targetUpdateMode = TargetUpdateMode.NEVER_UPDATE;
	}
}
