/*
 * Runs an existing database task through the ReadOnlyGuard base class and takes its processed
 * count from that task rather than tracking its own.
 */
package app.utils.docsview;

import t3.utils.task.AbstractDbTask;

class GuardedDelegateTask extends ReadOnlyGuard {
	private final AbstractDbTask delegate;
	final MongoDocumentEditor context;

	public GuardedDelegateTask(MongoDocumentEditor context, AbstractDbTask delegate) {
		super(context);
		this.context = context;
		this.delegate = delegate;
	}

	public void doExecute() {
		delegate.run();
	}

	public long getProcessedCount() {
		return delegate.getProcessedCount();
	}
}
