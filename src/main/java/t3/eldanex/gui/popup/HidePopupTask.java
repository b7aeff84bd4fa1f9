package t3.eldanex.gui.popup;

import java.util.Timer;
import java.util.TimerTask;

import app.eldanex.gui.AppWindow;

/**
 * Timer task that clears the ready toggle once and then cancels its own timer thread.
 */
class HidePopupTask extends TimerTask
{
	final FloatingPanelWindow popup; // never read
	final Timer timer;
	
	HidePopupTask(FloatingPanelWindow popup, Timer timer) {
		this.popup = popup;
		this.timer = timer;
	}

	/**
	 * Resets the application "ready" toggle and stops the timer.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		AppWindow.getInstance().setReady(false);
		// Cancelling ends the timer thread, so each timer runs this task at most once.
		this.timer.cancel();
	}

}
