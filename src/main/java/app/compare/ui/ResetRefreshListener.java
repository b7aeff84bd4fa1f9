package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetRefreshListener extends SelectionAdapter {

	final MigrationContext view;

	ResetRefreshListener(MigrationContext documentPair) {
		this.view = documentPair;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.onDetach();
		view.refresh();
	}
}
