/*
 * Timer task that passes the dialog's close to SwtUtils.asyncExecOnDisplay instead of calling it
 * on the timer thread.
 */
package t3.utils.gui.dialogs2;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class TimedCloseTask extends TimerTask {
	final NoticeDialog dialog;
	
	TimedCloseTask(NoticeDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public void run() {
		SwtUtils.asyncExecOnDisplay(dialog::close);
	}
}
