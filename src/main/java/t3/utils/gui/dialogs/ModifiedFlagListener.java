/*
 * Sets growOnly to true on the given BaseDialog2 for every event it receives, whatever the event's
 * type.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ModifiedFlagListener implements Listener {

    final BaseDialog2 dialog;

    ModifiedFlagListener(BaseDialog2 d) {
        dialog = d;
    }

    @Override
    public void handleEvent(Event event) {
        dialog.growOnly = true;
    }
}
