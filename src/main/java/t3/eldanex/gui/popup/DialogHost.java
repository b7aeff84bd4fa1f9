/*
 * Composite that records the dialog window it is shown in; ViewHost.detachOperations checks for
 * this parent type so it can close that window before moving the content elsewhere.
 */
package t3.eldanex.gui.popup;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class DialogHost extends Composite {
	
	private final Window dialogWindow;
	
	final FloatingPanelWindow owner;

	public DialogHost(FloatingPanelWindow owner, Composite parent, int style, Window dialogWindow) {
		super(parent, style);
		
		this.owner = owner;
		
		this.dialogWindow = dialogWindow;
	}

	public Window getDialogWindow() {
		return dialogWindow;
	}
}
