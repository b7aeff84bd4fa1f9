/*
 * Viewer filter that passes every element while the owner's viewerFilterEnabled flag is off, and
 * otherwise keeps only elements whose matchesFilter returns true.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

class ReschemaViewerFilter extends ViewerFilter {
    ReschemaViewerFilter(MergePageBase owner) {
        this.owner = owner;
    }

    final MergePageBase owner;

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (owner.viewerFilterEnabled) {
            // Elements are cast without a check, so the viewer must hold DocumentField items only.
            return ((DocumentField) element).matchesFilter();
        } else {
            return true;
        }
    }
}
