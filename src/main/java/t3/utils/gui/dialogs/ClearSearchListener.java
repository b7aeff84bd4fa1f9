/*
 * On selection, adds the manual field through the owning FieldChooserDialog and then empties its
 * manual field text, in that order.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSearchListener extends SelectionAdapter {

    final FieldChooserDialog owner;

    ClearSearchListener(FieldChooserDialog owner) {
        super();
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.addManualField();
        owner.manualFieldText.setText("");
    }
}
