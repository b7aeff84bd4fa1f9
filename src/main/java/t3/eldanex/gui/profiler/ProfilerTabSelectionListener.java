package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;

/**
 * Shows the current page again when the page size is selected.
 */
class ProfilerTabSelectionListener extends SelectionAdapter {
	final DocumentsPanel profilerTab;
	/**
	 * Starts true only on Windows, so there the first selection that passes the checks below is
	 * dropped once. On other platforms every selection is handled.
	 */
	boolean skipNextSelection = Platform2.isWindows(); // On Windows the first selection is skipped

	ProfilerTabSelectionListener(DocumentsPanel queryTab) {
		this.profilerTab = queryTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.requireFeature(profilerTab.container.getShell(), AppFeature.QUERY_PROFILER)) {
			return;
		}

		// Don't handle selection while documents are loading
		if (profilerTab.busy) {
			return;
		}
		
		// The feature and busy checks run first, so a blocked event does not use up the skip. The
		// flag is cleared here, so at most one event is ever skipped.
		if (skipNextSelection) {
			skipNextSelection = false;
			return;
		}

		// The combo is disabled before the page is shown again. layout(true, true) lays out the
		// parent and all its descendants.
		profilerTab.pageSizeCombo.setEnabled(false);
		profilerTab.pageSizeCombo.getParent().layout(true, true);
		// If anything was selected, then re-set page size, otherwise should take current show value
		if (profilerTab.pageSizeCombo.getSelectionIndex() >= 0) {
			profilerTab.readPageSize(true);
		}

		// Show the current page with the page size
		profilerTab.showPage(profilerTab.currentOffset, profilerTab.pageSize);
	}
}
