/*
 * Forwards each selection of its widget straight to the owning GridFS view tab's
 * copySelectedValues and keeps no state of its own.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyValuesListener extends SelectionAdapter {
    final GridFsViewTab owner;
    CopyValuesListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.copySelectedValues(); }
}
