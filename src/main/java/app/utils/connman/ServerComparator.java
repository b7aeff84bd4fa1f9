package app.utils.connman;

import t3.utils.columns.SortPolicy;

/**
 * Sorts connections by the selected column.
 */
class ServerComparator implements SortPolicy
{
    final ConnectionListPanel sortState;

    ServerComparator(ConnectionListPanel sortState)
    {
        this.sortState = sortState;
    }

    @Override
    public boolean isSortable(int columnIndex)
    {
        // Only columns 1 to 3 may be sorted, and only when the panel allows it.
        return sortState.showCheckboxes && columnIndex >= 1 && columnIndex <= 3;
    }

    @Override
    public int compare(final int columnIndex, final Object element1, final Object element2)
    {
        final Connection2 a = (Connection2) element1;
        final Connection2 b = (Connection2) element2;
        switch(columnIndex)
        {
        case 1:
            return a.getName().compareTo(b.getName());
        case 2:
            // Compares the host text as produced by formatLabel(false).
            return a.formatLabel(false).compareTo(b.formatLabel(false));
        case 3:
            return a.getKindLabel().compareTo(b.getKindLabel());
        default:
            // Other columns compare as equal, leaving the order unchanged.
            return 0;
        }
    }

}
