package app.utils.connman;

import t3.utils.columns.SortPolicy;

/**
 * Sorts connections by the selected column.
 */
class ServerComparator implements SortPolicy<Connection2>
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
    public int compareByColumn(final int columnIndex, final Connection2 a, final Connection2 b)
    {
        switch(columnIndex)
        {
        case 1:
            return a.getName().compareTo(b.getName());
        case 2:
            // Compares the host text as produced by getHostText(false).
            return a.getHostText(false).compareTo(b.getHostText(false));
        case 3:
            return a.getTypeLabel().compareTo(b.getTypeLabel());
        default:
            // Other columns compare as equal, leaving the order unchanged.
            return 0;
        }
    }

}
