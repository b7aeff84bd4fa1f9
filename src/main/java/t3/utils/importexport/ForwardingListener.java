/*
 * Base callback that passes every event unchanged to a single delegate. Subclasses override only
 * the events they alter or swallow, as the completion-swallowing listeners in this package do.
 */
package t3.utils.importexport;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;

abstract class ForwardingListener implements ImportCallback {
	private final ImportCallback delegate;

	public ForwardingListener(ImportCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onComplete(TransferStats result) {
		delegate.onComplete(result);
	}

	@Override
	public void onCancel(TransferStats result) {
		delegate.onCancel(result);
	}

	@Override
	public void onErrorMessage(TransferStats result, String message) {
		delegate.onErrorMessage(result, message);
	}

	@Override
	public void onException(TransferStats result, Throwable exception) {
		delegate.onException(result, exception);
	}

	@Override
	public void onMessage(String message) {
		delegate.onMessage(message);
	}

	@Override
	public void onProgress(long processed, long total) {
		delegate.onProgress(processed, total);
	}
}
