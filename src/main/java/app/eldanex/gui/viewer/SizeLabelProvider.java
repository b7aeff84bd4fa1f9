/*
 * Fills the size column with each GridFS entry's length as formatted by the tab's valueFormatter.
 * Elements that are not entries show an empty string.
 */
package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsEntry;

class SizeLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    SizeLabelProvider(GridFsViewTab owner) { this.owner = owner; super(); }
    public String getText(Object element) {
        if (!(element instanceof GridFsEntry)) return "";
        GridFsEntry entry = (GridFsEntry) element;
        return owner.valueFormatter.formatForDisplay(entry.getLength());
    }
}
