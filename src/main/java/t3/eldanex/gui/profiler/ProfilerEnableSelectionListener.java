package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Handles the "Query shape" grouping radio button: switches the group table to query-shape
 * grouping.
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
		if (view.queryShapeButton.getSelection()) {
			if (!AppInfo.requireFeature(view.getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}

			// If selected, deselect the other button
			view.exactQueryButton.setSelection(false);
			// The selected group is cleared, grouping is switched and the controls are disabled
			// before the reload rebuilds the group table.
			view.setSelectedField(null);
			view.groupByQueryHash = true;
			view.setControlsEnabled(false);
			view.refreshProfiling(false);
		}
	}
}
