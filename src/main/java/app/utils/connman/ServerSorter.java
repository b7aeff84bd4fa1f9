package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.connections.tree.SharedItemNode;
import t3.utils.widgets.SwtUtils;
import t3.utils.time.TimeUtils;

public class ServerSorter extends ViewerComparator {

    ColumnKey sortColumn = ColumnKey.NAME;
    int sortDirection = SWT.NONE;

    /**
     * return the current sort direction
     *
     * @return sort direction
     */
    public int getSortDirection() {
        return this.sortDirection;
    }

    /**
     * clear the current sort settings
     */
    public void resetSort() {
        this.sortColumn = ColumnKey.NAME;
        this.sortDirection = SWT.NONE;
    }

    /**
     * Toggle the sort direction. If same column as previous then
     * reverse sort direction, ie ascending - descending
     *
     * @param columnKey of the header clicked on.
     */
    public void toggleSort(final ColumnKey columnKey) {
        // The stored direction is kept in platform-mirrored form. It is un-mirrored, advanced,
        // then mirrored back, so comparisons against mirrored SWT.DOWN stay consistent.
        if (columnKey == this.sortColumn) {
            // The same sort key as last time so toggle the sort order
            this.sortDirection = SwtUtils.mirrorAlignmentForPlatform(SwtUtils.nextAlignment(SwtUtils.mirrorAlignmentForPlatform(this.sortDirection)));
        } else {
            // New sort key, set sort order to ascending
            this.sortColumn = columnKey;
            this.sortDirection = SwtUtils.mirrorAlignmentForPlatform(SWT.UP);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        int rc;

        if (!(e1 instanceof SharedItemNode ) )  {
            return 1;
        }

        if (!(e2 instanceof SharedItemNode)) {
            return 1;
        }

        final SharedItemNode node1 = (SharedItemNode) e1;
        final SharedItemNode node2 = (SharedItemNode) e2;

        // With no direction set, no ordering is computed and 1 is returned.
        if (this.sortDirection == SWT.NONE ) {
            return 1;
        }

        // Push all non-selectable nodes to the bottom
        if (node1.isSelectable() && !node2.isSelectable()) {
                return -1;
        }
        if (!node1.isSelectable() && node2.isSelectable()) {
            return 1;
        }

        String s1 = "";
        String s2 = "";

        switch (this.sortColumn) {
        case NAME:
            s1 = com.google.common.base.Strings.nullToEmpty(node1.getName());
            s2 = com.google.common.base.Strings.nullToEmpty(node2.getName());
            break;

        case SERVER:
            // If comparing top-level nodes or server-addresses (ie selectable nodes)
            // then just sort on the name bu setting strings to the same empty value.
            // otherwise return the server address (ownerId)
            s1 = com.google.common.base.Strings.nullToEmpty(node1.isSelectable() ? "" : node1.getOwnerId());
            s2 = com.google.common.base.Strings.nullToEmpty(node2.isSelectable() ? "" : node2.getOwnerId());
            break;

        case SECURITY:
            // If comparing top-level nodes or server-addresses (ie selectable nodes)
            // then just sort on the name bu setting strings to the same empty value.
            // otherwise return the security mode (ownerName)
            s1 = com.google.common.base.Strings.nullToEmpty(node1.isSelectable() ? "" : node1.getOwnerName());
            s2 = com.google.common.base.Strings.nullToEmpty(node2.isSelectable() ? "" : node2.getOwnerName());
            break;

        // This case returns early with its own direction flip, so it never reaches the string
        // comparison below.
        case LAST_ACCESSED:
            // Only sort on last updated for non-selectable (ie connection details nodes)
            // top-level nodes or server-addresses (ie selectable nodes) default to the tree order
            if (node1.isSelectable() && node2.isSelectable()) {
                return 0;
            } else {
                // Modified instants may be null. compareNullable handles them, so nodes without a
                // timestamp need no special case here.
                rc = TimeUtils.compareNullable(node1.getModifiedInstant(), node2.getModifiedInstant());
            }

            return this.sortDirection == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN) ? -(rc) : rc;

        case QUICK_CONNECT_SHORTCUT:
            // If comparing top-level nodes or server-addresses (ie selectable nodes)
            // then just sort on the name bu setting strings to the same empty value.
            // otherwise return the quick connect shortcut (description)
            s1 = com.google.common.base.Strings.nullToEmpty(node1.isSelectable() ? "" : node1.getDescription());
            s2 = com.google.common.base.Strings.nullToEmpty(node2.isSelectable() ? "" : node2.getDescription());
            break;

        default:
            // should never get here..
            break;

        }

        // Two selectable nodes in the SERVER, SECURITY and QUICK_CONNECT_SHORTCUT cases both hold
        // "", so they compare equal and keep their tree order.
        rc = s1.compareTo(s2);
        if ( this.sortDirection == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN) ) {
          // descending
          rc = -rc;
        }

        return rc;

    }

}
