/*
 * Edits one text value per export unit. The value is the target database when the job exports to a
 * server and the target file path otherwise.
 */
package t3.eldanex.gui.migration;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.TextEditingSupport;

/**
 * Edits the target database or target file path of an export unit.
 */
class ColumnValueEditingSupport extends TextEditingSupport {
    final ExportContext host;

    ColumnValueEditingSupport(ExportContext host, TableViewer viewer) {
        super(viewer);
        this.host = host;
    }

    protected void setValue(Object element, Object value) {
        ExportUnit unit = (ExportUnit) element;
        String data = String.valueOf(value);
        // The export mode is read on every call, so the same cell changes meaning when the job's
        // mode changes.
        if (host.model.job.isExportToServer()) {
            unit.setTargetDatabase(data);
        } else {
            unit.setTargetFilePath(data);
        }
        // The whole table is refreshed first, then this unit's row is updated.
        host.model.unitTable.refresh();
        host.model.unitTable.update(unit, null);
    }

    protected Object getValue(Object element) {
        ExportUnit unit = (ExportUnit) element;
        if (host.model.job.isExportToServer()) {
            // A null value shows as empty text, and surrounding whitespace is trimmed from what
            // the editor receives.
            return StringUtils.trimToEmpty(unit.getTargetDatabase());
        } else {
            return StringUtils.trimToEmpty(unit.getTargetFilePath());
        }
    }
}
