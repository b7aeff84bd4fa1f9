/*
 * Selection handler that writes ALWAYS_UPDATE into the settings dialog's shared targetUpdateMode
 * field, so whichever update-mode choice was selected last is the one kept.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class AlwaysUpdateListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	AlwaysUpdateListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	public void widgetSelected(SelectionEvent event) {
		dialog.targetUpdateMode = TargetUpdateMode.ALWAYS_UPDATE;
	}
}
