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
		if (owner.modeButton.getSelection()) {

			if (!AppInfo.checkFeature(owner.getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}
			// The alternate controls are switched off before refreshView so the view redraws in
			// the plain mode.
			owner.alternateModeButton.setSelection(false);
			owner.setAlternateModeControls(false);
			owner.alternateModeActive = false;
			owner.setAlternateOptions(false);
			owner.refreshView();
		}
	}

}
