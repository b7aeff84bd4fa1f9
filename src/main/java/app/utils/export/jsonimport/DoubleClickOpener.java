package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Row double click listener shows the data preview for the selected row.
 */
class DoubleClickOpener extends MouseAdapter {

    final CollectionImportTab owner;

    DoubleClickOpener(final CollectionImportTab owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        // A double-click anywhere on the control opens the owner's preview; no row position is
        // checked.
        owner.showPreview();
    }
}
