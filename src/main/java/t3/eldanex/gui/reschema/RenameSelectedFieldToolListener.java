/*
 * Selection handler with the same body as RenameSelectedFieldListener: any selection calls the
 * panel's renameSelectedField, ignoring the event.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameSelectedFieldToolListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    RenameSelectedFieldToolListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.renameSelectedField();
    }
}
