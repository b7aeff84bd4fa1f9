package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected file through the owning tab and does nothing else first.
 */
class ViewFileListener extends SelectionAdapter {
    final GridFsViewTab owner;
    ViewFileListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.viewFile(); }
}
