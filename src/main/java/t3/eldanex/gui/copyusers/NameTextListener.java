/*
 * Copies every change of the name field into the shared EditState.nameValue. UsersTab.applyRename
 * uses it as the user's new name when noneSelected is true.
 */
package t3.eldanex.gui.copyusers;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class NameTextListener implements ModifyListener {
	final EditState state;
	final Text text;
	final CopyConflictDialog owner;
	
	NameTextListener(CopyConflictDialog owner, EditState state, Text text) {
		this.owner = owner;
		this.state = state;
		this.text = text;
	}
	
	@Override public void modifyText(ModifyEvent e) {
		state.nameValue = Optional.of(text.getText());				
	}
}
