/*
 * Editing support whose editor preparation, given an export unit, asks the host model to choose a
 * target file, redraws that unit's row in the unit table and schedules a model refresh.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.BaseEditingSupport;

class RemoveRowOperation extends BaseEditingSupport {
    final ExportContext host;

    RemoveRowOperation(ExportContext host, ColumnViewer viewer) {
        super(viewer);
        this.host = host;
    }

    @Override
    protected void prepareEditor(Object element) {
        ExportUnit unit = (ExportUnit)element;
        host.model.chooseTargetFile(unit);
        host.model.unitTable.update(unit, null);
        host.model.scheduleRefresh();
    }
}
