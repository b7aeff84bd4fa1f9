/*
 * Forwards any widget selection to the dialog, which then adds a compare field; the event is
 * ignored.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionTriggerListener extends SelectionAdapter {
	final CompareDialog dialog;

	ActionTriggerListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent evt0) {
		dialog.addCompareField();
	}
}
