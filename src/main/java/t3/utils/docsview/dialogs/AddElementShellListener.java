/*
 * Gives keyboard focus to the AddElementDialog's valueEditor each time the dialog's shell is
 * activated, and skips this while that editor is null.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class AddElementShellListener extends ShellAdapter {
	final AddElementDialog dialog;
	
	AddElementShellListener(AddElementDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void shellActivated(ShellEvent se) {
		super.shellActivated(se);
		if(dialog.valueEditor != null) {
			dialog.valueEditor.setFocus();
		}
	}
}
