/*
 * On selection, makes the quickstart restore button enabled exactly when the quickstart button is
 * checked, but only while saving application state is on and the restore button exists.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

class QuickstartRestoreEnablingListener extends SelectionAdapter {
	final UpdatesTelemetryPage parent;

	QuickstartRestoreEnablingListener(UpdatesTelemetryPage updatesTelemetryPage) {
		parent = updatesTelemetryPage;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		// Boolean.TRUE.equals treats a null property as off, and the null check skips the update
		// when the restore button field is unset.
		if (Boolean.TRUE.equals(AppProperties.getInstance()
				.getSaveApplicationState())
				&& parent.quickstartRestoreButton != null) {
			parent.quickstartRestoreButton.setEnabled(parent.quickstartButton.getSelection());
		}
	}
}
