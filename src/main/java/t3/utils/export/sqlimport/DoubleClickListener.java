/*
 * Turns a double-click on the widget it is attached to into a call to the import tab's
 * showOutputPreview. Single clicks are ignored.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    private final SqlImportTab dialog;

    DoubleClickListener(SqlImportTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        dialog.showOutputPreview();
    }
}
