/*
 * Copies the checkbox state into the edit dialog's operation override flag each time the box is
 * toggled, so the flag follows the user's last click.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CollectionHistoryListener extends SelectionAdapter {

    final Button button;
    final EditValueDialog owner;

    CollectionHistoryListener(EditValueDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.operation.setOverride(button.getSelection());   
    }
    
}
