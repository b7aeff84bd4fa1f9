package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Handles state changes for the checkbox before the filter panel
 */
class ProfilerEnableSelectionListener extends SelectionAdapter {
	final ProfilerView view;

	ProfilerEnableSelectionListener(ProfilerView profilerView) {
		this.view = profilerView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only selecting the button does anything. Deselecting skips the feature check and changes
		// nothing.
		if (view.enableButton.getSelection()) {
			if (!AppInfo.requireFeature(view.getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}

			// If selected, deselect the other button
			view.otherButton.setSelection(false);
			// Inputs and controls are disabled and profilingEnabled is set before reload() is
			// called.
			view.setInputsEnabled(false);
			view.profilingEnabled = true;
			view.setControlsEnabled(false);
			view.reload();
		}
	}
}
