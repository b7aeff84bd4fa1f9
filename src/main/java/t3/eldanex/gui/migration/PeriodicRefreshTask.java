package t3.eldanex.gui.migration;

import java.util.Timer;
import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

/**
 * Runs the tab's pending update on the display thread on every tick; once the tab is disposed
 * the timer is cancelled.
 */
class PeriodicRefreshTask extends TimerTask {
    final MigrationToSqlTab tab;
    final Timer timer;

    PeriodicRefreshTask(MigrationToSqlTab tab, Timer timer) {
        this.tab = tab;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Cancelling from inside run stops every later tick, so a disposed tab is never touched
        // again.
        if (tab.isDisposed()) {
            timer.cancel();
            return;
        }
        // The update is posted to the display thread, since timer ticks run on the timer's own
        // thread.
        SwtUtils.asyncExecIfAlive(tab, tab::runPendingUpdate);
    }
}
