package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.GridFsField;

/**
 * Header click on a file table column: the files are sorted by that column's field, and a repeated
 * click on the same column cycles the direction.
 */
class ColumnSortListener extends SelectionAdapter
{
    ColumnSortListener(GridFsViewTab panel, TableColumn column)
    {
        this.panel = panel;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The tab is refreshed before sorting.
        panel.showWindow();
        // The column title maps back to its field; titles are unique in the tab's title map.
        GridFsField field = (GridFsField) panel.columnTitles.inverse().get(column.getText());
        // A column whose title is not in the map is ignored.
        if (field != null)
            panel.sortByColumn(column, field);
    }

    final GridFsViewTab panel;
    final TableColumn column;
}
