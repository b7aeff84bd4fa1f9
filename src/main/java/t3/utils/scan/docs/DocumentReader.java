package t3.utils.scan.docs;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

/**
 * Base for background readers that walk a cursor, convert each document to a field tree and hand
 * it to processDocument. Each run ends with one listener call: onFailure, onInterrupted or
 * onSuccess.
 */
abstract class DocumentReader implements Runnable {
	/**
	 * The connection object used to generate the
	 * cursor used to iterate the collection.
	 */
	protected final Connection3 connection;
	
	/**
	 * Used to iterate the document collection.
	 */
	protected final CollectionInfo cursor;
	
	/**
	 * Receives notification of this object's activity.
	 */
	protected ReadListener listener;
	
	/**
	 * Used for formatting unique IDs during document conversion.
	 */
	private final BsonUtils idFormatter = new BsonUtils();

	public DocumentReader(Connection3 connection, CollectionInfo cursor, ReadListener listener) {
		// onConnect is called only when both the cursor and the connection are present.
		if ((cursor != null) && (connection != null))
			cursor.onConnect(connection);
		this.connection = connection;
		this.cursor = cursor;
		this.listener = listener;
		
		this.cursor.setConnection(this.connection);
	}

	/**
	 * Main thread loop that reads documents from the server,
	 * converts them to DocumentFields, and then afterward 
	 * execute some additional work on those documents in processDocument. 
	 */
	public void run() {
		boolean interrupted = false;
		Logger.debug(getClass().getSimpleName() + " starting " + cursor);
		int count = 0;
		try {
			Document document;
			while (true) {
				// The interrupt flag is checked before every read. An interrupt stops the loop
				// before the next document and is reported as onInterrupted, not onSuccess.
				if (Thread.currentThread().isInterrupted()) {
					interrupted = true;
					break;
				} else if (!cursor.hasNext()) {
					// The cursor is closed here only when it is exhausted. Leaving through an
					// interrupt or shouldStop does not close it.
					closeCursor();
					break;
				} else if (shouldStop()) {
					break;
				}
				document = cursor.next2();
				// The count starts at 1, so the first document is named "(1) {_id : ...}".
				count++;
				DocumentField2 field = DocumentConverter.toFieldTree(document);
				// don't show the full ID, but do show a unique number representing from which object it comes
				field.setName("(" + count + ") {_id : " + idFormatter.getDisplayValue(field.getIdField()) + "}");
				processDocument(field, document);
			}
		} catch (MongoInterruptedException exc) {
			// MongoInterruptedException is a subclass of MongoException, so this catch must come
			// before the general one. Otherwise an interrupt would be reported as a failure.
			interrupted = true;
		} catch (MongoException exc) {
			// Returning here skips the success and interrupted calls below. The finally block
			// still logs.
			listener.onFailure();
			return;
		} catch (Exception exc) {
			Logger.error(exc, "Unexpected error: " + exc);
			listener.onFailure();
			return;
		} finally {
			Logger.debug(getClass().getSimpleName() + " returned from " + cursor);
		}
		// Reached only when no exception left the loop.
		if (interrupted)
			listener.onInterrupted();
		else
			listener.onSuccess();
	}

	/**
	 * Called before next()
	 *
	 * @return true if processing should stop
	 * @throws java.lang.InterruptedException if any.
	 */
	protected abstract boolean shouldStop() throws InterruptedException;

	private void closeCursor() {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Optional processing of the document before completion.
	 * Override for custom behavior.
	 *
	 * @param field the converted document.
	 * @param document the document as read from the server.
	 */
	protected void processDocument(DocumentField2 field, Document document) {
	}
}
