package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ModeToggleListener extends SelectionAdapter {

	final ProfilerView owner;

	ModeToggleListener(ProfilerView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// Acts only when the button becomes selected; deselection is ignored, and the feature
		// check runs before any state changes.
		if (owner.exactQueryButton.getSelection()) {

			if (!AppInfo.checkFeature(owner.getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}
			// The selected group is cleared and the controls are disabled before the reload, which
			// rebuilds the group table for exact-query grouping.
			owner.queryShapeButton.setSelection(false);
			owner.setSelectedField(null);
			owner.groupByQueryHash = false;
			owner.setControlsEnabled(false);
			owner.refreshProfiling(false);
		}
	}

}
