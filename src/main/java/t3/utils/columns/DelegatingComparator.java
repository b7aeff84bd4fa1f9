/*
 * Sorts viewer rows by reading the owner's comparator field at each comparison, so a newly set
 * comparator applies without replacing this object.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class DelegatingComparator extends ViewerComparator {
	final TableColumnsHost owner;

	DelegatingComparator(TableColumnsHost owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return owner.comparator.compare(e1, e2);
	}
}
