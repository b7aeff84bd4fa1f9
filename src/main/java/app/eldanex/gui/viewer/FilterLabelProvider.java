package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsEntry;

/**
 * Label provider showing the formatted upload date of a GridFS file.
 */
class FilterLabelProvider extends ColumnLabelProvider
{
    /**
     * @param panel The outer class.
     */
    FilterLabelProvider(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    /**
     * Formatted date to display in the table viewer
     * @param element Cell contents, a GridFS file.
     * @return Cell contents as string.
     */
    @Override
    public String getText(Object element)
    {
        // Rows that are not GridFS entries show an empty cell instead of a formatted date.
        if (! (element instanceof GridFsEntry)) return "";
        return panel.valueFormatter.formatForDisplay(((GridFsEntry)element).getUploadDate());
    }

    final GridFsViewTab panel;
}
