/*
 * Timer task that posts the panel's log flush to the SWT display thread asynchronously instead of
 * running it on the timer thread.
 */
package t3.eldanex.gui.reschema;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class FlushLogTask extends TimerTask {
    final ReschemaPanel page;

    FlushLogTask(ReschemaPanel reschemaPanel) {
        this.page = reschemaPanel;
    }

    @Override
    public void run() {
        SwtUtils.asyncExecOnDisplay(() -> page.flushLog());
    }
}
