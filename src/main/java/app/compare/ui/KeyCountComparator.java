package app.compare.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.compare.FieldMapping;
import t3.utils.widgets.SwtUtils;

/**
 * Comparator that sorts rows by the number of source or target keys.
 */
class KeyCountComparator extends ViewerComparator {
	/**
	 * Flag, keeps track of whether the comparator compares numbers of source keys or target keys.
	 */
	final boolean sortBySource;
	/**
	 * Reference to the {@link ComparePanel} object.
	 */
	final ComparePanel comparePanel;

	/**
	 * Ctor, save the sort type.
	 */
	KeyCountComparator(ComparePanel outer, boolean bySource) {
		super();
		comparePanel = outer;
		sortBySource = bySource;
	}

	/**
	 * This comparison orders the rows in the table by their number of source or target keys.
	 * 
	 * @return {@inheritDoc}
	 */
	@Override
	public int compare(Viewer viewer, Object obj1, Object obj2) {
		// Assumes every row element is a FieldMapping; any other element throws
		// ClassCastException.
		FieldMapping map1 = (FieldMapping) obj1;
		FieldMapping map2 = (FieldMapping) obj2;
		int result = 0;
		// Compares counts only, so rows with equal sizes are returned as equal and their order is
		// left to the sort.
		if (sortBySource) result = Integer.compare(map1.getSourceKeys().size(), map2.getSourceKeys().size());
		else result = Integer.compare(map1.getTargetKeys().size(), map2.getTargetKeys().size());
		// need to check to see if the order is reversed.
		if (comparePanel.table.getSortDirection() == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN)) result = -result;
		// Negating cannot overflow, since Integer.compare returns only -1, 0 or 1.
		return result;
	}
}
