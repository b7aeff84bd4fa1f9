/*
 * ErrorReporter that ignores messages and keeps only the throwable from the latest log call in a
 * shared holder, which ManagedConnector reads after the connect future completes.
 */
package t3.utils.connman.cache;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.ErrorReporter;

class ErrorCapturingListener implements ErrorReporter {
	final ManagedConnector owner;
	final AtomicReference errorHolder;

	ErrorCapturingListener(ManagedConnector owner, AtomicReference errorHolder) {
		super();
		this.owner = owner;
		this.errorHolder = errorHolder;
	}

	@Override
	public void finish() {

	}

	@Override
	public String getSource() {
		return null;
	}

	@Override
	public void log(String message, boolean verbose, Throwable throwable, boolean stop) {
		// Overwrites any earlier value; a log call with a null throwable clears it.
		errorHolder.set(throwable);
	}

	@Override
	public void showMessage(String message) {

	}
}
