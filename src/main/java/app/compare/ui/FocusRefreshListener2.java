package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Forwards focus gain on the compare panel to its onFocus handler.
 */
class FocusRefreshListener2 extends FocusAdapter {

	final ComparePanel table;

	FocusRefreshListener2(ComparePanel table) {
		this.table = table;
	}

	@Override
	public void focusGained(FocusEvent e) {
		table.onDetach();
	}
}
