/*
 * On a double-click, calls addSelectedDiscovered on the given FieldChooserDialog. Other mouse
 * events are left to MouseAdapter, which does nothing with them.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final FieldChooserDialog target;

    DoubleClickListener(FieldChooserDialog target) {
        this.target = target;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        target.addSelectedDiscovered();
    }
}
