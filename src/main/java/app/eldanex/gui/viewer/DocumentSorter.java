/*
 * Orders GridFS entries in the file table by the column last passed to setSortColumn: by name with
 * nulls first, by length, by upload date or by the displayed form of the id. The direction lives
 * in sortState as an SWT direction passed through the platform mirroring helper. A state of 0
 * leaves rows unsorted, and the mirrored down state negates each comparison. Elements that are not
 * entries fall back to the default viewer comparison.
 */
package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.utils.TextUtils2;
import t3.utils.gridfs.GridFsEntry;
import t3.utils.gridfs.GridFsField;
import t3.utils.widgets.SwtUtils;

public class DocumentSorter extends ViewerComparator {
    /**
     * 0 means no sort; once setSortColumn runs it holds a mirrored SWT direction, which
     * getSortState exposes.
     */
    private int sortState = 0;
    private GridFsField sortColumn = null;
    private final app.utils.FieldValueHandler resolver;

    DocumentSorter(app.utils.FieldValueHandler resolver) { this.resolver = resolver; }

    void setSortColumn(GridFsField column) {
        // A new column starts at SWT.UP; the same column again advances the direction
        if (sortColumn != column) {
            sortState = SwtUtils.mirrorAlignmentForPlatform(SWT.UP);
        } else {
            sortState = SwtUtils.mirrorAlignmentForPlatform(SwtUtils.nextAlignment(SwtUtils.mirrorAlignmentForPlatform(sortState)));
        }
        sortColumn = column;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        if (!(e1 instanceof GridFsEntry) || !(e2 instanceof GridFsEntry)) return super.compare(viewer, e1, e2);
        // Unsorted: every pair compares equal, so the stable sort keeps the order the viewer
        // already has.
        if (sortState == 0) return 0;

        GridFsEntry f1 = (GridFsEntry) e1;
        GridFsEntry f2 = (GridFsEntry) e2;
        int result = 0;

        // Any exception, such as a null upload date or a null sortColumn in the switch, leaves
        // result at 0 and the pair counts as equal.
        try {
            switch (sortColumn) {
                case NAME -> result = TextUtils2.compareNullsFirst(f1.getName(), f2.getName());
                case SIZE -> result = Long.compare(f1.getLength(), f2.getLength());
                case UPLOAD_DATE -> result = f1.getUploadDate().compareTo(f2.getUploadDate());
                // Ids compare by their display strings, so the order is lexicographic; for example
                // an id shown as 10 sorts before one shown as 9.
                case ID -> result = resolver.formatForDisplay(f1.getId()).compareTo(resolver.formatForDisplay(f2.getId()));
            }
        } catch (Exception e) {
            // Values that cannot be compared are treated as equal
        }

        // Negation comes after the switch, so a failed comparison stays 0 in both directions.
        if (sortState == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN)) result = -result;
        return result;
    }

    public int getSortState() { return sortState; }
}
