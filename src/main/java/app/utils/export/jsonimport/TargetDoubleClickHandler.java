/*
 * CSV import mouse handler: a double-click expands the owner's output preview, and other mouse
 * events do nothing.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TargetDoubleClickHandler extends MouseAdapter {
    final CsvImportTab owner;

    TargetDoubleClickHandler(CsvImportTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.expandOutputPreview();
    }
}
