/*
 * Editing support whose only added step opens the owning context model's selected mappings before
 * an editor is prepared; the edited element is not used.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;

class ColumnEditingSupport extends BaseEditingSupport {
    final MigrationToSqlTab column;
    final ExportContext owner;
    
    ColumnEditingSupport(ExportContext owner, ColumnViewer viewer, MigrationToSqlTab column) {
        super(viewer);
        this.owner = owner;
        this.column = column;
    }

    @Override
    protected void prepareEditor(Object element) {
        owner.model.openSelectedMappings();
    }
}
