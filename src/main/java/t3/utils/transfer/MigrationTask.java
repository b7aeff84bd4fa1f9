/*
 * Runs one transfer from a ScanResult to an ExportSink and reports progress and outcome through an
 * ImportCallback. run() opens the source and starts a separate thread that counts it. It then
 * opens the target and writes documents one at a time, checking between documents for thread
 * interruption or cancel(). Afterwards it finishes the target, closes both ends and calls onCancel
 * or onComplete, or only onException on failure. The volatile fields let other threads poll the
 * progress and cancel while run() is working.
 */
package t3.utils.transfer;

import com.mongodb.MongoInterruptedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.RunnableViewTask;
import t3.utils.importexport.ExportException;
import t3.utils.cursor.ScanResult;
import t3.utils.export.sink.ExportSink;

/**
 * Main class for representing a data transfer between a source and a sink. It
 * can either be an export, copy, import, etc ...
 * 
 * One of the most important functionalities of this class is the progress state
 * reporting and if needed the possibility to cancel or interrupt the task.
 * 
 * This class is an RunnableTask so meant to be passed directly to a Thread for
 * example.
 */
public final class MigrationTask implements RunnableViewTask {

	private ImportCallback callback;
	/**
	 * Stays at -2 until the counting thread has stored source.getCount(), so early onProgress
	 * calls receive -2 as the total.
	 */
	private volatile long totalSize = -2;
	private volatile long processedSize = 0;
	private volatile boolean started = false;
	private volatile boolean finished = false;
	/**
	 * Cleared by cancel() and checked before each document is read.
	 */
	private volatile boolean running = true;

	private final ScanResult source;
	private final ExportSink target;
	private final String name;

	public MigrationTask(ScanResult source, ExportSink target) {
		this(null, source, target);
	}

	public MigrationTask(ScanResult source, ExportSink target, ImportCallback importCallback) {
		this(null, source, target, importCallback);
	}

	public MigrationTask(String name, ScanResult source, ExportSink target) {
		this.source = source;
		this.target = target;
		this.name = name;
		this.callback = ImportCallback.NO_OP;
	}

	public MigrationTask(String name, ScanResult source, ExportSink target, ImportCallback importCallback) {
		this.source = source;
		this.target = target;
		this.name = name;
		this.callback = importCallback;
	}

	private String describe() {
		if (StringUtils.isBlank(name))
			return source.getDisplayString();
		return name;
	}

	@Override
	public final void run() {
		final var cancelled = new MutableBoolean(false);
		final var stats = new TransferStats();

		started = true;
		finished = false;

		try {
			var dst = new StatsProgressListener(this, stats);
			source.open(callback::onMessage);

			// The count runs in parallel so the transfer does not wait for it; the thread is never
			// joined.
			Thread thread = new NamedThread(() -> {
				totalSize = source.getCount();
			}, "Import/Export source size computation");
			thread.start();

			callback.onMessage("Preparing target...");
			target.open();
			callback.onMessage("Transferring documents...");

			// iterate on the results
			var iterator = source.iterator();
			while (iterator.hasNext()) {
				// Cancellation is seen only between documents; a write already in progress
				// completes.
				if (Thread.currentThread().isInterrupted() || !running) {
					cancelled.setValue(true);
					break;
				}

				var document = iterator.next();
				target.write(document, dst);
				stats.addWritten(1);
				// Progress is the iterator's position, not the number of documents written.
				processedSize = iterator.getPosition();
				callback.onProgress(processedSize, totalSize);
			}

			target.finish(dst);

		} catch (MongoInterruptedException mex) {
			// interruption is treated as cancellation
			cancelled.setValue(true);
		} catch (ExportException x) {
			// An ExportException caused by an interruption, or one raised after cancel(), counts
			// as a cancellation instead of an error.
			if (!isInterruption(x) && running) {
				Logger.error(x);
				String message = "[" + describe() + "] :\n" + x.getMessage();
				callback.onException(stats, new Exception(message, x));
				// This return skips the onCancel/onComplete step below, but the finally block
				// still closes both ends.
				return;
			} else {
				cancelled.setValue(true);
			}

		} catch (Exception e) {
			Logger.error(e, "Unexpected error: " + e);
			String message = "[" + describe() + "] :\n" + e.getMessage();
			callback.onException(stats, new Exception(message, e));
			return;

		} finally {
			finished = true;
			try {
				// A failure while closing adds an onException, and onComplete or onCancel can
				// still follow when no earlier error returned.
				dispose();
			} catch (Exception e) {
				Logger.warn(e);
				String message = "[" + describe() + "] :\n" + e.getMessage();
				callback.onException(stats, new Exception(message, e));
			}
		}

		if (cancelled.getValue().booleanValue()) {
			callback.onCancel(stats);
		} else {
			var warning = target.getWarning();
			if (warning != null) {
				stats.setMessage(warning);
			}
			callback.onComplete(stats);
		}

	}

	private void dispose() throws Exception {
		// The target is closed before the source; if target.close() throws, source.close() is not
		// reached.
		target.close();
		source.close();
	}

	/**
	 * Walks the cause chain, e.g. ExportException → RuntimeException → InterruptedException
	 * returns true at the third link.
	 */
	public static boolean isInterruption(Throwable x) {
		Throwable cause = x;
		while (cause != null) {
			if (cause instanceof InterruptedException || cause instanceof MongoInterruptedException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	public void setCallback(ImportCallback callback) {
		// A callback can be set only while the task still holds NO_OP, which is what the
		// constructors without a callback argument install.
		if (this.callback != ImportCallback.NO_OP)
			throw new IllegalStateException("Callbacks for this importer/exporter have been set already");
		this.callback = callback;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void cancel() {
		this.running = false;
		callback.onMessage("Cancelling...");
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public long getProcessedSize() {
		return processedSize;
	}
}
