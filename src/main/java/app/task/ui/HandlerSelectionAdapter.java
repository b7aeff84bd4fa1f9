/*
 * Hands each selection event to the consumer held by the given ToolbarAction, so this one adapter
 * class can serve any toolbar button.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HandlerSelectionAdapter extends SelectionAdapter {

	final ToolbarAction handler;
	final TaskToolBar owner_TaskToolBar;

	HandlerSelectionAdapter(final TaskToolBar owner, final ToolbarAction handler) {
		this.owner_TaskToolBar = owner;
		this.handler = handler;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		handler.action.accept(event);
	}
}
