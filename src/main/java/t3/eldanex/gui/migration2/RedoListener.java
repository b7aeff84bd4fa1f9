package t3.eldanex.gui.migration2;

import t3.utils.export.connection.PageListener;

/**
 * Handler of the source SQL connection panel of the main tab: connecting opens the job's source
 * connection (reporting problems), disconnecting closes it.
 */
class RedoListener implements PageListener {
	final MigrationMainTab tab;
	final MigrationFromSqlTab ctx;

	RedoListener(MigrationMainTab tab, MigrationFromSqlTab ctx) {
		this.tab = tab;
		this.ctx = ctx;
	}

	/**
	 * Each open starts a source connection through the SQL tab, and onClose ends it through the
	 * same tab.
	 */
	@Override
	public void onOpen() {
		ctx.connectSource(false);
	}

	@Override
	public void onClose() {
		ctx.closeConnection();
	}
}
