/*
 * Selection listener for a message panel that runs the panel's onRun callback when one is set and
 * does nothing while it is null.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunCallbackListener extends SelectionAdapter {

    final MessagePanel owner;

    RunCallbackListener(MessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (owner.onRun != null) {
            owner.onRun.run();
        }
    }
}
