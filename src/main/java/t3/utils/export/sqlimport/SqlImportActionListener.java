package t3.utils.export.sqlimport;

import t3.utils.export.connection.ConnectionHandler;

/**
 * Loads the SQL connection on connect and clears the source connection on disconnect.
 */
class SqlImportActionListener implements ConnectionHandler {
    final SqlImportTab2 host;

    SqlImportActionListener(SqlImportTab2 host) {
        this.host = host;
    }
    @Override
    public void onConnect() {
        host.loadSqlConnection();
    }

    @Override
    public void onDisconnect() {
        host.clearSourceConnection();
    }
}
