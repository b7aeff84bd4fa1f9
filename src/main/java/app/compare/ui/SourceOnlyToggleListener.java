/*
 * Selection handler that has the view reapply its visible diff states each time it fires.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceOnlyToggleListener extends SelectionAdapter {

	final SyncViewContainer view;

	SourceOnlyToggleListener(SyncViewContainer view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		view.applyVisibleStates();
	}
}
