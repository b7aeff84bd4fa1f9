/*
 * Viewer filter that passes every element while the owner's treeFilterEnabled flag is off, and
 * otherwise keeps only elements whose matchesFilter returns true.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

class ReschemaTreeFilter extends ViewerFilter {
	ReschemaTreeFilter(MergePageBase owner) {
		this.owner = owner;
	}
	
	final MergePageBase owner;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (owner.treeFilterEnabled) {
			return ((DocumentField)element).matchesFilter();
		} else {
			return true;
		}
	}
}
