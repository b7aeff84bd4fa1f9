/*
 * Lets a row's conflict policy be chosen from a list in the import unit viewer. The
 * ViewerEditorBase hooks are routed through typed helpers. The options are every ConflictPolicy
 * value, each labelled with its long description. The current value is read from the row's
 * ImportConfig, and applying a choice writes it back there.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.export.ConflictPolicy;
import app.utils.mongoimport.ImportConfig;
import t3.utils.widgets.ViewerEditorBase;

class ExportModeEditingSupport extends ViewerEditorBase {
    final MigrationFromSqlTab item;
    final MigrationMainTab panel;

    ExportModeEditingSupport(MigrationMainTab panel, ColumnViewer viewer, MigrationFromSqlTab item) {
        super(viewer);
        this.panel = panel;
        this.item = item;
    }

    protected String describe(ConflictPolicy item) {
        return item.toLongDescription();
    }

    protected ConflictPolicy getExportMode(Object element) {
        return ((ImportConfig)element).getDocumentInsertionMode();
    }

    /**
     * The viewer is refreshed and the title recomputed after the write, so both the row and the
     * tab title show the new policy.
     */
    protected void setExportMode(Object element, ConflictPolicy value) {
        ((ImportConfig)element).setDocumentInsertionMode(value);
        panel.ctx.unitViewer.refresh();
        panel.ctx.refreshTitle2();
    }

    protected ConflictPolicy[] getExportModes(Object element) {
        return ConflictPolicy.values();
    }

    @Override
    protected Object[] getOptions(Object element) {
        return getExportModes(element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        setExportMode(element, (ConflictPolicy)value);
    }

    @Override
    protected Object currentValue(Object element) {
        return getExportMode(element);
    }

    @Override
    protected String labelOf(Object element) {
        return describe((ConflictPolicy)element);
    }
}
