/*
 * On selection, calls the owning tab's showWindow first and then addFiles; the event itself is not
 * passed on.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndAddFilesListener extends SelectionAdapter {
    final GridFsViewTab owner;
    RefreshAndAddFilesListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.showWindow(); owner.addFiles(); }
}
