/*
 * Turns a double click on the control it is added to into a call to showPreview on the owning JSON
 * import tab.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ShowPreviewDoubleClickAdapter extends MouseAdapter {
    final JsonImportTab owner;

    ShowPreviewDoubleClickAdapter(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.showPreview();
    }
}
