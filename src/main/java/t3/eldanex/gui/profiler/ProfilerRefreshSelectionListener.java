package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Refresh button. After the feature check, inputs and controls are disabled before reload()
 * starts.
 */
class ProfilerRefreshSelectionListener extends SelectionAdapter {

	final ProfilerFilterPanel filterPanel;

	ProfilerRefreshSelectionListener(ProfilerFilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.requireFeature(filterPanel.panel.getShell(), AppFeature.QUERY_PROFILER)) {
			return;
		}

		filterPanel.panel.setInputsEnabled(false);
		filterPanel.panel.setControlsEnabled(false);
		filterPanel.panel.reload();
	}

}
