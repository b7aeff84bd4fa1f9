package t3.utils.importexport;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;

/** Swallows the completion event; all other events are forwarded. */
class DiscardingListener extends ForwardingListener {
	final ImportExportService owner;

	/**
	 * Same behaviour as NullCompletionListener: the delegate never receives completion.
	 */
	DiscardingListener(ImportExportService owner, ImportCallback delegate) {
		super(delegate);
		this.owner = owner;
	}

	@Override
	public void onComplete(TransferStats result) {
	}
}
