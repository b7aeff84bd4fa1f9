package app.docs.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the details of the view's current entry on a double click.
 */
class DoubleClickListener extends MouseAdapter {

	final ExportView view;

	DoubleClickListener(ExportView t_) {
		view = t_;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
		view.openDetails();
	}

}
