/*
 * On selection, calls the owning tab's showWindow before viewFile; ViewFileListener runs viewFile
 * without the showWindow step.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndViewFileListener extends SelectionAdapter {
    final GridFsViewTab owner;
    RefreshAndViewFileListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.showWindow(); owner.viewFile(); }
}
