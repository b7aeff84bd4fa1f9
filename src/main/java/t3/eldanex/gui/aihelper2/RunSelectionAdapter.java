/*
 * Selection listener that runs the owner panel's sendCallback, read from the panel when the event
 * fires.
 */
package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAdapter extends SelectionAdapter {
    final AiHelperInputPanel owner;

    RunSelectionAdapter(AiHelperInputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.sendCallback.run();
    }
}
