/*
 * Listens for selection on a checkbox and, once the box is checked, puts the owning NameInputPanel
 * into append mode and enables that panel's OK button.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AppendModeListener extends SelectionAdapter {
    final NameInputPanel owner;
    final Button checkbox;

    AppendModeListener(final NameInputPanel owner, final Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Unchecking does nothing here, so copyMode and the OK button keep their current state.
        if (checkbox.getSelection()) {
            owner.copyMode = CopyMode.APPEND;
            owner.okButton.setEnabled(true);
        }
    }
};
