package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Refreshes the view's tab host each time the control gains focus.
 */
class FocusGainedListener extends FocusAdapter {

	final ExportView view;

	FocusGainedListener(ExportView t_) {
		view = t_;
	}

	@Override
	public void focusGained(FocusEvent event) {
		view.controller.refreshHost();
	}

}
