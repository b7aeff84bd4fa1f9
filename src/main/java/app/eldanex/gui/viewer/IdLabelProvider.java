/*
 * Fills the id column: each GridFS entry's id is passed through the tab's valueFormatter, so the
 * cell shows the formatted id rather than the raw value. Elements that are not entries show an
 * empty string.
 */
package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsEntry;

class IdLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    IdLabelProvider(GridFsViewTab owner) { this.owner = owner; super(); }

    public String getText(Object element) {
        if (!(element instanceof GridFsEntry)) return "";
        GridFsEntry entry = (GridFsEntry) element;
        return owner.valueFormatter.formatForDisplay(entry.getId());
    }
}
