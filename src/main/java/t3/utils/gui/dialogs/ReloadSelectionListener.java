/*
 * On selection, calls moveSelectedUp on the given FieldChooserDialog.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

    final FieldChooserDialog target;

    ReloadSelectionListener(FieldChooserDialog target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        target.moveSelectedUp();
    }
}
