/*
 * Opens the SQL type editor over the job's type registries and target format when the widget is
 * selected. If the dialog then reports custom types, the registries are reapplied to each export
 * unit's schema mapping, and all tabs are refreshed.
 */
package t3.eldanex.gui.migration;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.ExportUnit;

class ApplyMappingListener extends SelectionAdapter {
    final MigrationToSqlTab table;
    final ExportContext host;

    ApplyMappingListener(ExportContext host, MigrationToSqlTab table) {
        this.host = host;
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        SqlTypeEditorDialog dialog = new SqlTypeEditorDialog(host.getShell(), host.model.job.getSqlTypeRegistries(), host.model.job.getTargetSqlFormat());
        dialog.open();

        //If registries contain any new custom types, reapply them to tab.job.units
        //Otherwise just leave the units alone
        if (!dialog.getCustomSqlTypes().isEmpty()) {
            for (ExportUnit u : host.model.job.getExportUnits())
                u.getMongoSchemaMapping().applyRegistries(host.model.job.getSqlTypeRegistries());
        }

        // This runs even when no custom types were added, so the tabs redraw after every use of
        // the dialog.
        host.model.refreshAllTabs();
    }

}
