package app.utils;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

/**
 * Timer task of a {@link DelayedTask}: when the delay is over it hands the task to the UI thread
 * (the tasks update widgets; they check themselves whether their widget is still alive).
 */
class DelayedRefreshTask extends TimerTask {
    final DelayedTask owner;

    DelayedRefreshTask(DelayedTask owner) {
        this.owner = owner;
    }

    public void run() {
        SwtUtils.asyncExecOnDisplay(owner.task);
    }
}
