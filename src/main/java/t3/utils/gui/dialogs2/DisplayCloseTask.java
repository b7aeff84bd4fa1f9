/*
 * Timer task that queues the dialog's close on the default display's UI thread instead of running
 * it on the timer thread.
 */
package t3.utils.gui.dialogs2;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class DisplayCloseTask extends TimerTask {
	final NoticeDialog dialog;
	
	DisplayCloseTask(NoticeDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public void run() {
		Display.getDefault().asyncExec(dialog::close);
	}
}
