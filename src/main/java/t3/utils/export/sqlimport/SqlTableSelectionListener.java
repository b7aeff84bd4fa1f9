/*
 * Handles the two links of the SQL import tab's table selector. Selecting first makes sure the
 * host has a SQL connection, prompting for one if none is attached. It then lets the user pick a
 * table and passes its catalog, schema and name to the host.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;

import t3.eldanex.gui.migration2.TableSelectDialog;
import t3.veltavio.jdbc.SqlTable;
import t3.utils.export.connection.ConfirmActions;

/**
 * onCancel (the select link) opens the table chooser and onConfirm (the unset link) resets the source.
 */
class SqlTableSelectionListener implements ConfirmActions {
    final SqlImportTab host;

    SqlTableSelectionListener(SqlImportTab host) {
        this.host = host;
    }
    @Override
    public void onCancel() {
        // If the user declines the connection prompt, sqlConnection stays null and the method does
        // nothing more.
        if (host.sqlConnection == null) {
            host.loadSqlConnection();
        }
        if (host.sqlConnection != null) {
            TableSelectDialog isd = new TableSelectDialog(host.getShell(), host.sqlConnection, false);
            isd.setTitle("Select the table to import");
            int result = isd.open();
            if (result == Window.OK) {
                SqlTable table = isd.getSelectedItem();
                if (table == null)
                    return;
                // Blank catalog and schema names become null. The location then holds a real name
                // or nothing, and loadSchema's check accepts the table as long as one of the two
                // is non-empty.
                String catalog = StringUtils.trimToNull(table.getCatalogName());
                String schema = StringUtils.trimToNull(table.getSchemaName());
                String tableName = table.getName();
                host.setSourceLocation(catalog, schema, tableName);
            }
            host.markDirty();
        }
    }

    @Override
    public void onConfirm() {
        host.resetSource();
    }
}
