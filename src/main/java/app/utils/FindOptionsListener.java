package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Opens the find options dialog of a query bar.
 */
class FindOptionsListener extends SelectionAdapter {
	final QueryBar owner;
	final Composite parent;

	FindOptionsListener(QueryBar owner, Composite parent) {
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The composite given at construction is passed on, not the widget of the event.
		owner.openFindOptionsDialog(parent);
	}
}
