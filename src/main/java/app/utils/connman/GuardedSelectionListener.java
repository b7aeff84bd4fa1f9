/*
 * Wraps a selection handler so it runs through the UI thread helper and is skipped when the owning
 * progress bar panel's container is disposed or null.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

class GuardedSelectionListener extends SelectionAdapter {

	final ProgressBarPanel owner;
	final Consumer<SelectionEvent> handler;

	GuardedSelectionListener(ProgressBarPanel owner, Consumer<SelectionEvent> handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		SwtUtils.runInUiThread(() -> {
			// The check sits inside the task, so it sees the container's state at the moment the
			// handler would run.
			if (SwtUtils.isWidgetDisposedOrNull(owner.container)) {
				return;
			}
			handler.accept(e);
		});
	}

}
