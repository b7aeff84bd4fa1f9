package app.utils;

import java.util.TimerTask;

/**
 * Timer callback of a {@link PeriodicTask}: refreshes its owner. The refresh runs on the timer's
 * thread, so owners that touch widgets move the work to the UI thread themselves.
 */
class RefreshTask extends TimerTask {
    final PeriodicTask task;

    RefreshTask(PeriodicTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // An exception thrown here ends the Timer's thread, and with it every later refresh.
        task.owner.refresh();
    }
}
