package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * The search kind combo: the chosen kind replaces the search field with an editor of the matching
 * type, holding the last input given for that kind. The combo lists the kinds in FilterKind order.
 */
class FilterKindListener extends SelectionAdapter
{
    FilterKindListener(GridFsViewTab panel, Combo typeBox)
    {
        this.panel = panel;
        combo = typeBox;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        int index = combo.getSelectionIndex();
        // The index is -1 when nothing is selected. The combo order must match
        // FilterKind.values().
        if (index < 0 || index >= FilterKind.values().length)
            return;
        panel.searchType = FilterKind.values()[index];
        panel.rebuildSearchField();
        // State is saved after the field is rebuilt, so the new kind is stored.
        panel.saveOwnState();
    }

    final GridFsViewTab panel;
    final Combo combo;
}
