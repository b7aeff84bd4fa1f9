/*
 * Each selection asks the toolbar's runner to load; the event details are not used, so any
 * selection of the widget triggers it.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {

	final TaskToolBar owner_TaskToolBar;

	ReloadSelectionAdapter(final TaskToolBar owner) {
		this.owner_TaskToolBar = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner_TaskToolBar.runner.load();
	}
}
