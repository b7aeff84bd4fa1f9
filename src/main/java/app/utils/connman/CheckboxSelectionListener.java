/*
 * Mirrors an SWT checkbox into the owning IdTokenPanel: each selection event copies the box's
 * current checked state into the panel's useIdToken flag.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionListener extends SelectionAdapter {

    final IdTokenPanel owner;
    final Button checkbox;

    CheckboxSelectionListener(IdTokenPanel owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.useIdToken = checkbox.getSelection();
    }

}
