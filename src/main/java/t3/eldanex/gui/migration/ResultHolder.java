/*
 * Scan handle that stores a scanned root document in a shared results map under its key. Pausing
 * stores null under the key, wakes every thread waiting on the monitor object, and updates the
 * progress dialog message for the connection on the display thread.
 */
package t3.eldanex.gui.migration;

import java.util.Map;

import app.utils.connman.ProgressDialog;
import app.utils.document.DocumentField2;
import t3.utils.schema.SchemaScanHandle;
import t3.utils.widgets.SwtUtils;

/**
 * A scan handle implementation
 */
class ResultHolder implements SchemaScanHandle {
	private Object lock;
	final Map results;
	final String key;
	final Object monitor;
	final ProgressDialog connection;
	final String connectionName;
	final UnitLoader owner;

	/**
	 * Constructor
	 */
	ResultHolder(UnitLoader owner, Map results, String key, Object monitor, ProgressDialog connection, String connectionName) {
		this.owner = owner;
		this.results = results;
		this.key = key;
		this.monitor = monitor;
		this.connection = connection;
		this.connectionName = connectionName;
		this.lock = new Object();
	}

	@Override
	public void setAborted(boolean value) {
		// no-op
	}

	@Override
	public void setPaused(boolean value) {
		if(value) {
			results.put(key, null);
		}

		// notifyAll needs the monitor's lock, hence the synchronized block; waiters are woken on
		// both pause and resume.
		synchronized(monitor) {
			monitor.notifyAll();
		}

		// SWT widgets may only be touched on the display thread, so the dialog update is posted
		// there asynchronously.
		SwtUtils.asyncExecOnDisplay(() -> {
			connection.updateMessage(connectionName, !value, false);
		});
	}

	@Override
	public boolean awaitResult() {
		return true;
	}

	@Override
	public void setRoot(DocumentField2 root) {
		synchronized(results) {
			results.put(key, root);
		}
	}

	@Override
	public Object getResult() {
		return lock;
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
