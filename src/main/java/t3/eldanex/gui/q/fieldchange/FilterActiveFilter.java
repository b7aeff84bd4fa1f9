/*
 * Viewer filter that checks the owner's filterActive flag on each pass, letting every element
 * through when it is off and otherwise only DocumentFields whose locked flag is set.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

// while a filter is active, only locked fields are shown

class FilterActiveFilter extends ViewerFilter {

	final DialogOwner owner;

	FilterActiveFilter(DialogOwner owner) {
		this.owner = owner;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (owner.filterActive) {
			return (((DocumentField) element).isLocked());
		} else {
			return true;
		}
	}
}
