/*
 * Forwards each selection of its widget to the owning GridFS view tab's updateStatusLabel and
 * keeps no state of its own.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateStatusListener extends SelectionAdapter {
    final GridFsViewTab owner;
    UpdateStatusListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.updateStatusLabel(); }
}
