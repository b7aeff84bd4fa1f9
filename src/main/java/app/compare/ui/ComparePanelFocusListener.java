/*
 * Focus handler that calls onDetach on the given panel whenever the control it is registered on
 * gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ComparePanelFocusListener extends FocusAdapter {

	final ComparePanel table;

	ComparePanelFocusListener(ComparePanel table) {
		this.table = table;
	}

	@Override
	public void focusGained(FocusEvent e) {
		table.onDetach();
	}
}
