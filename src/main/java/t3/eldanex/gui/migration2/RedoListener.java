package t3.eldanex.gui.migration2;

/**
 * Handler of the source SQL connection panel of the main tab: connecting opens the job's source
 * connection (reporting problems), disconnecting closes it.
 */
class RedoListener {
	final MigrationMainTab tab;
	final MigrationContext ctx;

	RedoListener(MigrationMainTab tab, MigrationContext ctx) {
		this.tab = tab;
		this.ctx = ctx;
	}

	public void connect() {
		ctx.connectSource(false);
	}

	public void disconnect() {
		ctx.closeConnection();
	}
}
