/*
 * Maps the sort combo's choice to the tab's sortColumn and reruns the query when a column was
 * chosen.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gridfs.GridFsField;

class SortChoiceListener extends SelectionAdapter
{
    SortChoiceListener(GridFsViewTab panel, Combo sortChoices)
    {
        this.panel = panel;
        combo = sortChoices;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        // Indexes follow the order in which buildSearchBar adds the items: 0 No Sort, 1 File Name,
        // 2 Size, 3 File ID and 4 Upload Date. Any other index leaves sortColumn unchanged.
        switch (combo.getSelectionIndex())
        {
            case 0:
                panel.sortColumn = null;
                break;
            case 1:
                panel.sortColumn = GridFsField.NAME;
                break;
            case 2:
                panel.sortColumn = GridFsField.SIZE;
                break;
            case 3:
                panel.sortColumn = GridFsField.ID;
                break;
            case 4:
                panel.sortColumn = GridFsField.UPLOAD_DATE;
                break;
        }
        // Choosing No Sort only clears sortColumn, so the next query runs unsorted.
        if (panel.sortColumn != null)
            panel.showEmptyState();
    }

    final GridFsViewTab panel;
    final Combo combo;
}
