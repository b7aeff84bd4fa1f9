/*
 * Supplies the text, icon and tooltip for the metadata column of the GridFS file table. Invalid
 * entries show their metadata error as both text and tooltip and get no icon. Valid entries are
 * formatted by the owning tab, and only metadata that is a document gets the document field icon.
 * Elements that are not entries get empty text and no icon or tooltip.
 */
package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.datefilter.StringEscaper;
import app.utils.docsview.IconRegistry;
import app.utils.document.FieldType;
import t3.utils.gridfs.GridFsEntry;

class DocumentLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    DocumentLabelProvider(GridFsViewTab owner) { this.owner = owner; super(); }

    public String getText(Object element) {
        if (!(element instanceof GridFsEntry)) return "";
        GridFsEntry entry = (GridFsEntry) element;
        // The cell escapes the error message, while the tooltip shows it unescaped.
        if (entry.isInvalid()) return StringEscaper.TextEscaper.escape(entry.getMetadataError());
        return owner.formatValue(entry.getMetadata());
    }

    public Image getImage(Object element) {
        if (!(element instanceof GridFsEntry)) return null;
        GridFsEntry entry = (GridFsEntry) element;
        if (entry.isInvalid()) return null;
        // Entries with no metadata get no icon, which also guards the isDocument call that
        // follows.
        if (entry.getMetadata() == null) return null;
        if (!entry.getMetadata().isDocument()) return null;
        return IconRegistry.getFieldImage(FieldType.DOCUMENT);
    }

    /**
     * The tooltip appears 5 pixels to the right of and below the cursor.
     */
    public Point getToolTipShift(Object object) { return new Point(5, 5); }

    public String getToolTipText(Object element) {
        if (!(element instanceof GridFsEntry)) return null;
        GridFsEntry entry = (GridFsEntry) element;
        if (entry.isInvalid()) return entry.getMetadataError();
        // The tooltip uses formatFieldValue while the cell uses formatValue, so the two can differ
        // for the same metadata.
        return owner.formatFieldValue(entry.getMetadata());
    }
}
