/*
 * Editing support whose editor preparation ignores the element passed in. Instead, it opens the
 * currently selected units through the view's context.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;

class ViewerRefreshAdapter extends BaseEditingSupport {
    final MigrationFromSqlTab model;
    final MigrationMainTab view;

    ViewerRefreshAdapter(MigrationMainTab view, ColumnViewer viewer, MigrationFromSqlTab model) {
        super(viewer);
        this.view = view;
        this.model = model;
    }

    @Override
    protected void prepareEditor(Object o) {
        view.ctx.openSelectedUnits();
    }
}
