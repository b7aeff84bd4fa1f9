package t3.eldanex.gui.migration;

/**
 * Handler of the target connection panel of the overview: connecting opens the SQL connection
 * the user picks, disconnecting closes it.
 */
class ConnectionSourceListener {
	final ExportContext context;
	final MigrationToSqlTab tab;

	ConnectionSourceListener(ExportContext context, MigrationToSqlTab tab) {
		this.context = context;
		this.tab = tab;
	}

	public void connect() {
		tab.loadSqlConnection();
	}

	public void disconnect() {
		tab.disconnect(true);
	}
}
