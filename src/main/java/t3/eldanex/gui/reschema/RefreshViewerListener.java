/*
 * Editing support for a column viewer whose prepareEditor step ignores the element being edited
 * and only calls the owning pane's openSelectedUnits.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;

class RefreshViewerListener
extends BaseEditingSupport {
    final ReschemaPane owner;

    RefreshViewerListener(ReschemaPane owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected void prepareEditor(Object element) {
        this.owner.openSelectedUnits();
    }
}
