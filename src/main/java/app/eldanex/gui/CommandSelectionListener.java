/*
 * Runs the owning DragAndDropComposite's copyPathAction each time the SWT widget it is attached to
 * reports a selection; it does no other work.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommandSelectionListener extends SelectionAdapter {

    final DragAndDropComposite owner;

    CommandSelectionListener(DragAndDropComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.copyPathAction.run();
    }
}
