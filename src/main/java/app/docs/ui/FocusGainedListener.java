package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Prepares the view's task each time the control gains focus.
 */
class FocusGainedListener extends FocusAdapter {

	final ExportView view;

	FocusGainedListener(ExportView t_) {
		view = t_;
	}

	@Override
	public void focusGained(FocusEvent event) {
		view.task.prepare();
	}

}
