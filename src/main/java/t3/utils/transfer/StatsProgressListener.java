/*
 * Turns ProgressReporter calls from the sink into TransferStats counts: increment(n) adds n to
 * skipped documents, and setTotal(n) adds n to failed documents.
 */
package t3.utils.transfer;

import t3.utils.export.sink.ProgressReporter;

class StatsProgressListener implements ProgressReporter {
		final TransferStats stats;
		final MigrationTask transfer;

		StatsProgressListener(MigrationTask transfer, TransferStats stats) {
			this.transfer = transfer;
			this.stats = stats;

		}

		@Override
		public void increment(int count) {
			stats.addSkipped(count);
		}

		@Override
		public void setTotal(int count) {
			stats.addFailed(count);
		}
	}
