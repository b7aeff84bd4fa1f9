/*
 * Reacts only when its checkbox becomes checked. It empties and disables the password text field
 * and its toolbar, then enables the scrolled area and everything inside it. Unchecking the box
 * leaves all of these widgets as they are.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.SwtUtils;

/** Clears text if check-box checked. */
class ClearTextOnCheck extends SelectionAdapter {
	final Button checkbox;
	final Text text;
	final ToolBar toolBar;
	final ScrolledComposite scrolled;
	final CopyPasswordDialog owner;
	
	ClearTextOnCheck(CopyPasswordDialog owner, Button checkbox, Text text, ToolBar toolBar, ScrolledComposite scrolled) {
		this.owner = owner;
		this.checkbox = checkbox;
		this.text = text;
		this.toolBar = toolBar;
		this.scrolled = scrolled;
	}
	
	@Override public void widgetSelected(SelectionEvent e) {
		boolean set = checkbox.getSelection();
		if (set) {
			// The field is emptied before it is disabled, so a value typed earlier is not kept in
			// a field the user can no longer edit.
			text.setText("");
			text.setEnabled(false);
			toolBar.setEnabled(false);
			SwtUtils.setEnabledRecursive(scrolled, true);
		}				
	}
}
