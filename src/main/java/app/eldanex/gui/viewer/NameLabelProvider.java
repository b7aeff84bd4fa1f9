/*
 * Shows each GridFS entry's name in the name column, and an empty string for any other element.
 */
package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.GridFsEntry;

class NameLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    NameLabelProvider(GridFsViewTab owner) { this.owner = owner; super(); }

    public String getText(Object element) {
        if (element instanceof GridFsEntry) { return ((GridFsEntry) element).getName(); }
        return "";
    }

    /**
     * Every row, whether it is an entry or not, gets the tab's shared file icon.
     */
    public Image getImage(Object element) { return owner.fileImage; }
}
