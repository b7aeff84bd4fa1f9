package t3.utils.transfer;

/**
 * A do-nothing callback, used as the default callback when none has been assigned.
 */
class NoOpCallback implements ImportCallback {

		@Override
		public void onComplete(TransferStats result) {
			// Do nothing
		}

		@Override
		public void onCancel(TransferStats result) {
			// Do nothing
		}

		/**
		 * The default onErrorMessage forwards here, so reported error messages are discarded as
		 * well.
		 */
		@Override
		public void onException(TransferStats stats, Throwable throwable) {
			// Do nothing
		}
	}
