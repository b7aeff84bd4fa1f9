package t3.eldanex.gui.migration;

import t3.utils.export.connection.PageListener;

/**
 * Handler of the target connection panel of the overview: connecting opens the SQL connection
 * the user picks, disconnecting closes it.
 */
class ConnectionSourceListener implements PageListener {
	final ExportContext context;
	final MigrationToSqlTab tab;

	ConnectionSourceListener(ExportContext context, MigrationToSqlTab tab) {
		this.context = context;
		this.tab = tab;
	}

	@Override
	public void onOpen() {
		tab.loadSqlConnection();
	}

	@Override
	public void onClose() {
		tab.disconnect(true);
	}
}
