/*
 * On selection, calls addSelectedDiscovered on the given FieldChooserDialog, the same action
 * DoubleClickListener runs on a double-click.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WidgetSelectionAdapter extends SelectionAdapter {

    final FieldChooserDialog target;

    WidgetSelectionAdapter(FieldChooserDialog target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.addSelectedDiscovered();
    }
}
