/*
 * Timer task that calls refreshVisualBuilder(false) on its query tab; it runs on the scheduling
 * timer's thread.
 */
package app.eldanex.gui;

import java.util.TimerTask;

class DelayedHideTask extends TimerTask {

    final CollectionQueryTab owner;

    DelayedHideTask(CollectionQueryTab owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshVisualBuilder(false);
    }
}
