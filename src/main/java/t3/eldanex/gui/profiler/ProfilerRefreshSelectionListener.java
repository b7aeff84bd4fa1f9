package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Refresh button. After the feature check, the selected group is cleared and the controls are
 * disabled before the profiling status and the groups are read again.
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

		filterPanel.panel.setSelectedField(null);
		filterPanel.panel.setControlsEnabled(false);
		filterPanel.panel.refreshProfiling(false);
	}

}
