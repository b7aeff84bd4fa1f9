package t3.utils.importexport;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;

/** Swallows the completion event; all other events are forwarded. */
class NullCompletionListener extends ForwardingListener {
	final ImportExportService owner;

	NullCompletionListener(ImportExportService owner, ImportCallback delegate) {
		super(delegate);
		this.owner = owner;
	}

	/**
	 * Empty body, so the delegate never sees completion; cancel, error, message and progress
	 * events still reach it.
	 */
	@Override
	public void onComplete(TransferStats result) {
	}
}
