/*
 * Selection adapter that, on each click, sets query assist on the owning editor to the inverse of
 * the assist item's current selection state.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

	final IntelliShellEditor owner;

	ToggleSelectionListener(IntelliShellEditor owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setQueryAssist(!owner.queryAssistItem.getSelection());
	}
}
