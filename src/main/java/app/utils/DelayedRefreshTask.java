package app.utils;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

/**
 * Timer task that hands the refresh action to the UI thread, and only does so while the widget is
 * still alive.
 */
class DelayedRefreshTask extends TimerTask {
    final RefreshContext owner;

    DelayedRefreshTask(RefreshContext context) {
        owner = context;
    }

    public void run() {
        SwtUtils.asyncExecIfAlive(owner.widget, owner.refreshAction);
    }
}
