/*
 * Treats a double-click on a UserPickerDialog control as pressing OK, so an entry can be picked
 * and confirmed in one gesture.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOkListener extends MouseAdapter {

    final UserPickerDialog chooser;

    DoubleClickOkListener(UserPickerDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void mouseDoubleClick(MouseEvent mouseEvent) {
        chooser.okPressed();
    }
}
