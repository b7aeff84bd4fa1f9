/*
 * Shell listener that allows closing only if no earlier listener vetoed it and the window's
 * running-operations check agrees.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class CursorContext extends ShellAdapter {
	
	final AppWindow appWindow;
	
	CursorContext(final AppWindow appWindow) {
		this.appWindow = appWindow;
	}
	
	@Override
	public void shellClosed(final ShellEvent e) {
		if (e.doit) {
			e.doit = appWindow.checkRunningOperations();
		}
		
		// The window is marked as exiting only after the close is confirmed, so a vetoed close
		// leaves it untouched.
		if (e.doit) {
			appWindow.markExiting();
		}
		
		super.shellClosed(e);
	}

}
