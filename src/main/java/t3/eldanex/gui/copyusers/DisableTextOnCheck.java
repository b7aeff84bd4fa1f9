/*
 * Disables the name text field when its checkbox is checked and records allSelected=true and
 * noneSelected=false in the shared EditState. In UsersTab.insertUsers this sends the user through
 * insertUser, and applyRename then leaves the name unchanged.
 */
package t3.eldanex.gui.copyusers;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class DisableTextOnCheck extends SelectionAdapter {
	final Button checkbox;
	final Text text;
	final EditState state;
	final CopyConflictDialog owner;
	
	DisableTextOnCheck(CopyConflictDialog owner, Button checkbox, Text text, EditState state) {
		this.owner = owner;
		this.checkbox = checkbox;
		this.text = text;
		this.state = state;
	}
	@Override public void widgetSelected(SelectionEvent e) {
		boolean disable = checkbox.getSelection();
		if (disable) {
			text.setEnabled(false);
			state.allSelected = Optional.of(true);
			state.noneSelected = Optional.of(false);
		}						
	}
}
