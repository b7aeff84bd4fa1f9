/*
 * Adapts an ExportWriter and its ExportTarget to the sink lifecycle, and wraps each failure in an
 * ExportException that names the writer and target by their display strings.
 */
package t3.utils.export.sink;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import app.utils.document.DocumentField2;
import t3.utils.importexport.ExportException;
import t3.utils.export.sinks.ExportTarget;
import t3.utils.export.writers.ExportWriter;

public final class SourcedSink implements ExportSink {
	private final ExportWriter sink;
	private final ExportTarget source;

	public SourcedSink(ExportWriter sink, ExportTarget source) {
		this.sink = sink;
		this.source = source;
	}

	@Override
	public void open() {
		// The target is opened first because the writer opens against it. If the writer then fails
		// to open, the target is closed quietly so it is not left open.
		try {
			source.open();
		} catch (Throwable t) {
			String msg = "Couldn't open " + source.getDisplayString();
			throw new ExportException(msg, t);
		}
		try {
			sink.open(this.source);
		} catch (Throwable t) {
			IOUtils.closeQuietly(this.source);
			String msg = "Couldn't open " + sink.getDisplayString() + " for " + source.getDisplayString();
			throw new ExportException(msg, t);
		}
	}

	@Override
	public void close() {
		// The writer is closed before its target, so any output it still holds can reach the
		// target while the target is open.
		try {
			sink.close();
		} catch (IOException e) {
			throw new ExportException("Couldn't properly close " + sink.getDisplayString() + " for " + source.getDisplayString(), e);
		}
		try {
			this.source.close();
		} catch (IOException e) {
			throw new ExportException("Couldn't properly close " + source.getDisplayString(), e);
		}
	}

	@Override
	public void write(DocumentField2 doc, ProgressReporter progress) throws ExportException {
		// Only IOException is wrapped here; progress is not touched.
		try {
			sink.write(doc);
		} catch (IOException e) {
			String msg = "Couldn't write to " + sink.getDisplayString() + " for " + source.getDisplayString();
			throw new ExportException(msg, e);
		}
	}
	
	@Override
	public String getWarning() {
		return this.sink.getWarning();
	}
	
}
