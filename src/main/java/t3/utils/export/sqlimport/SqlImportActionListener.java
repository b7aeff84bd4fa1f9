/*
 * Maps the source connection panel's open action to choosing a SQL connection on the host tab, and
 * its close action to clearing the source.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.connection.PageListener;

class SqlImportActionListener implements PageListener {
    final SqlImportTab host;

    SqlImportActionListener(SqlImportTab host) {
        this.host = host;
    }
    @Override
    public void onOpen() {
        host.loadSqlConnection();
    }

    @Override
    public void onClose() {
        host.clearSourceConnection();
    }
}
