/*
 * Runs the host's copyPathAction whenever the widget is selected; the selection event's details
 * are not used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
    final DragAndDropComposite host;

    RunSelectionListener(DragAndDropComposite host) {
        super();
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.copyPathAction.run();
    }
}
