/*
 * Shows each export unit's destination: its target database when the job exports to a server,
 * otherwise its target file path.
 */
package t3.eldanex.gui.migration;

import com.google.common.base.Strings;

class NameLabelProvider extends ColumnLabelProviderBase {
    final MigrationToSqlTab model;
    final ExportContext panel;

    NameLabelProvider(ExportContext panel, MigrationToSqlTab model) {
        super(panel);
        this.panel = panel;
        this.model = model;
    }

    @Override
    public String getText(Object element) {
        // The cast is unchecked, so the viewer must hold only ExportUnit elements.
        t3.utils.sqlexport.ExportUnit unit = (t3.utils.sqlexport.ExportUnit) element;

        if (panel.model.job.isExportToServer()) {
            // nullToEmpty turns an unset target into an empty cell rather than null.
            return Strings.nullToEmpty(unit.getTargetDatabase());
        } else {
            return Strings.nullToEmpty(unit.getTargetFilePath());
        }
    }
}
