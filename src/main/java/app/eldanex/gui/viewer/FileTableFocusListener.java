/*
 * Calls the owning tab's showWindow whenever its widget gains focus; losing focus does nothing.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FileTableFocusListener extends FocusAdapter {
    final GridFsViewTab owner;
    FileTableFocusListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void focusGained(FocusEvent event) { owner.showWindow(); }
}
