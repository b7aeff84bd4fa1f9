/*
 * Timer task that calls refresh on its error source each time the timer runs it.
 */
package t3.utils.editor2;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
	final ErrorSource errorSource;

	RefreshTimerTask(ErrorSource errorSource) {
		super();
		this.errorSource = errorSource;
	}

	public void run() {
		errorSource.refresh();
	}

}
