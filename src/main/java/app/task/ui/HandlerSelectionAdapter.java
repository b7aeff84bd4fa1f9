package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the selection event on to the handler's consumer. The owner is stored but not used here.
 */
class HandlerSelectionAdapter extends SelectionAdapter {

	final RelateMenuListener handler;
	final TaskToolBar owner_TaskToolBar;

	HandlerSelectionAdapter(final TaskToolBar owner, final RelateMenuListener handler) {
		this.owner_TaskToolBar = owner;
		this.handler = handler;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		handler.selectionConsumer.accept(event);
	}
}
