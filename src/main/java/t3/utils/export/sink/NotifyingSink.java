/*
 * Forwards every lifecycle call to the delegate and, after each write, passes the document to the
 * listener. If the delegate's write throws, the listener is not called for that document.
 */
package t3.utils.export.sink;

import java.util.function.Consumer;

import app.utils.document.DocumentField2;

public class NotifyingSink implements ExportSink {

	private final ExportSink delegate;
	private final Consumer listener;

	public NotifyingSink(ExportSink delegate, Consumer listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public void open() {
		this.delegate.open();
	}

	@Override
	public void write(DocumentField2 doc, ProgressReporter progress) {
		this.delegate.write(doc, progress);
		listener.accept(doc);
	}

	@Override
	public void close() {
		this.delegate.close();
	}
	
	@Override
	public void finish(ProgressReporter progress) {
		this.delegate.finish(progress);
	}

	@Override
	public String getWarning() {
		return this.delegate.getWarning();
	}
	
}
