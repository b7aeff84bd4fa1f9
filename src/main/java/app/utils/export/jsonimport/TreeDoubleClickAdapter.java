/*
 * Turns any double click into a call to collapseOutputPreview on the owning CSV import tab; the
 * event's details are not used.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickAdapter extends MouseAdapter {
    final CsvImportTab owner;

    TreeDoubleClickAdapter(CsvImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.collapseOutputPreview();
    }
}
