/*
 * Creates a database view in one run: the options from commandBuilder become a command document
 * with a "create" entry naming viewName, and that command is run against databaseName on the
 * connection. Any failure becomes a short-message Exception. The callback receives (exception,
 * message) after finished has been set, so isFinished is already true inside the callback.
 */
package t3.utils.importexport;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import app.utils.docsview.ViewOptions;
import t3.utils.mongo.MongoResult;

/**
 * Task that creates a view on the given connection from the given view options.
 */
public class CopyViewWorker implements Runnable, ViewOptions {
	private boolean started;
	private boolean finished;

	private final BiConsumer callback;
	private final Connection3 connection;
	private final ViewOptionConnection commandBuilder;
	private final String databaseName;
	private final String viewName;	

	public CopyViewWorker(
			Connection3 connection,
			ViewOptionConnection commandBuilder,
			String databaseName,
			String viewName,
			BiConsumer callback
	) {
		this.connection = connection;
		this.commandBuilder = commandBuilder;
		this.databaseName = databaseName;
		this.viewName = viewName;
		this.callback = callback;
		this.started = false;
		this.finished = false;
	}

	@Override
	public void run() {
	    started = true;
		Exception exception = null;

		// MongoSocketException and MongoInterruptedException subclass MongoException, so their
		// catches must stay before it. The interrupted case drops the cause.
		try {
			Document command = commandBuilder.toDocument()
				.append("create", viewName);

			Document result = connection
				.getDatabase2(databaseName)
				.runCommand(command);

			// A reply without an ok status is thrown with its shell JSON as the message. It lands
			// in the generic catch below, so it is logged and wrapped as a copy error.
			if (!MongoResult.isOk(result) ) {
				throw new Exception(MongoUtils.toShellJson(result));
			}
		} catch (com.mongodb.MongoSocketException e) {
			exception = new Exception("Connection error!", e);
		} catch (com.mongodb.MongoInterruptedException e) {
			exception = new Exception("Interrupted");
		} catch (com.mongodb.MongoException e) {
			exception = new Exception("Database error!", e);
		} catch (Exception e) {
			Logger.error(e, "Unexpected error");
			exception = new Exception("An error occurred while copying a view", e);
		} finally {
			Logger.debug("CopyViewWorker finished");
			finished = true;
		}

		// On success the callback gets (null, "1 view copied."); on failure it gets the exception
		// and an empty message.
		String message = exception == null ? "1 view copied." : "";
		callback.accept(exception, message);
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
}
