/*
 * Focus listener that calls fireShow on the owning ValueEditorHost each time the control gains
 * focus.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RefreshOnFocus extends FocusAdapter {

    final ValueEditorHost owner;

    RefreshOnFocus(ValueEditorHost owner) { this.owner = owner; }

    @Override public void focusGained(FocusEvent event) {
        this.owner.fireShow();
    }

}
