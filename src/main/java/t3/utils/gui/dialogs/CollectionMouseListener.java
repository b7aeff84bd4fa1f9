/*
 * When the attached widget is double-clicked, runs the given CollectionPickerDialog's okPressed,
 * as if OK had been pressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CollectionMouseListener extends MouseAdapter {

    final CollectionPickerDialog dialog;

    CollectionMouseListener(CollectionPickerDialog d) {
        dialog = d;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        dialog.okPressed();
    }
}
