/*
 * Copies the checkbox state into the owning dialog's dontShowAgain field on every selection, so
 * the field always matches the last click.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DontShowAgainSelectionListener extends SelectionAdapter {

    final DontShowAgainMessageDialog owner;

    DontShowAgainSelectionListener(DontShowAgainMessageDialog owner) {
        super();
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.dontShowAgain = owner.dontShowAgainCheckbox.getSelection();
    }
}
