/*
 * JFace ViewerComparator that hands every row comparison to the ColumnSorter, ignoring the viewer.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class SortComparator extends ViewerComparator {
	SortComparator(ColumnSorter x) {
		sorter = x;
	}
	final ColumnSorter sorter;

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return sorter.compareRows(e1, e2);
	}
}
