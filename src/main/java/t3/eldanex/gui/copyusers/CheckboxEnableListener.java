/*
 * Enables the associated container, including all its descendants, when its checkbox is checked,
 * and marks the shared EditState active. UsersTab.insertUsers keeps only active users for the
 * paste. Unchecking the box changes nothing here, so disabling has to happen elsewhere.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

/**
 * Checkbox listener used to enable the associated composite.
 */
class CheckboxEnableListener extends SelectionAdapter {
	final Button checkbox;
	final Composite container;
	final EditState state;
	final CopyConflictDialog owner;
	
	CheckboxEnableListener(CopyConflictDialog owner, Button checkbox, Composite container, EditState state) {
		this.owner = owner;
		this.checkbox = checkbox;
		this.container = container;
		this.state = state;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		if (checkbox.getSelection()) {
			SwtUtils.setEnabledRecursive(container, true);
			state.active = true;
		}
	}
}
