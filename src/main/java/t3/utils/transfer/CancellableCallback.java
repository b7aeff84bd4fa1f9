/*
 * Wraps another ImportCallback and forwards its completion, cancellation, error, exception and
 * message notifications only until cancel() is called, after which they are silently dropped.
 * onProgress is not overridden here, so the interface's empty default handles it and progress
 * never reaches the delegate.
 */
package t3.utils.transfer;

public class CancellableCallback implements ImportCallback {
		private final ImportCallback delegate;
		/**
		 * Volatile so that a cancel() made on one thread is seen by the thread that delivers the
		 * notifications.
		 */
		private volatile boolean cancelled = false;

		public void cancel() {
			this.cancelled = true;
		}

		public CancellableCallback(ImportCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onComplete(TransferStats stats) {
			if (!cancelled)
				delegate.onComplete(stats);
		}

		@Override
		public void onCancel(TransferStats stats) {
			if (!cancelled)
				delegate.onCancel(stats);
		}

		@Override
		public void onErrorMessage(TransferStats stats, String message) {
			if (!cancelled)
				delegate.onErrorMessage(stats, message);
		}

		@Override
		public void onException(TransferStats stats, Throwable th) {
			if (!cancelled)
				delegate.onException(stats, th);
		}

		@Override
		public void onMessage(String message) {
			if (!cancelled)
				delegate.onMessage(message);
		}
	}
