/*
 * Timer task that hands owner.refresh to the SWT UI thread through asyncExec, because it runs on
 * the Timer's own thread.
 */
package t3.eldanex.gui.currentops;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class RefreshTimerTask extends TimerTask {

    final CurrentOpsTab owner;
    RefreshTimerTask(CurrentOpsTab owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final Display display = Display.getDefault();
        display.asyncExec(() -> owner.refresh());
    }
}
