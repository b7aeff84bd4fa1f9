/*
 * Delays a Runnable. Each schedule call cancels any pending Timer and starts a new daemon Timer,
 * which fires a DelayedRefreshTask built on this instance after the delay.
 */
package app.utils;

import java.util.Timer;

public class DelayedTask {

		final Runnable task;
		private final long delay;
		private final String threadName;
		private Timer timer;
		final Object lock = new Object();

		public DelayedTask(Runnable task, long delay, String threadName) {
			this.task = task;
			this.delay = delay;
			this.threadName = threadName;
		}

		/** Cancels if necessary existing timer and creates a new one */
		public void schedule() {
		
			if (timer != null) {
				// Cancelling drops the earlier run if it has not fired yet, so each call replaces
				// the pending one.
				timer.cancel();
			}
			DelayedRefreshTask timerTask = new DelayedRefreshTask(this);
			// The timer thread is a daemon, so a pending run does not keep the JVM alive.
			timer = new Timer(threadName, true);
			timer.schedule(timerTask, delay);
		}

	}
