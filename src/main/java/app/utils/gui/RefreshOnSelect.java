/*
 * Selection listener that calls fireShow on the owning ValueEditorHost each time the control is
 * selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelect extends SelectionAdapter {

    final ValueEditorHost owner;

    RefreshOnSelect(ValueEditorHost owner) { this.owner = owner; }

    @Override public void widgetSelected(SelectionEvent event) {
        this.owner.fireShow();
    }

}
