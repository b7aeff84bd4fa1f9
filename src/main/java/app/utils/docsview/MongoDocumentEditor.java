/*
 * Turns edits made in a document tree view into MongoDB filter and update documents, runs them
 * away from the UI thread, and reports each outcome back through a listener on the UI thread.
 * Write operations first check that the document root and its _id are available. They then build a
 * guard task from createUpdate, createUpdateWithRange or createPathUpdate, together with a
 * DataCapture request describing the same write. The capture is awaited before the update runs,
 * and it is reported only if the update had no error. Read operations wrap a FindQuery or
 * CollectionInfo in a DocsViewEvent and submit a cursor worker to a thread pool. Each one is
 * registered in TaskRegistry so that cancel(rp) can find it, and it is watched by
 * WorkerProgressMonitor. The readOnlyCheck of each instance goes into every capture request it
 * builds.
 */
package app.utils.docsview;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.async.AsyncTask;
import app.collection.history.ui.ConflictResolution;
import app.capture.ActionType;
import app.capture.CaptureFlags;
import app.capture.CaptureId;
import app.capture.CaptureRequestBuilder;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.capture.DocumentPair;
import app.capture.IndexedValue;
import app.capture.UpdateType;
import app.diff.DocumentDiffer;
import app.compare.ui.SyncViewContainer;
import app.utils.CurrentOpsOptions;
import app.utils.CursorResult;
import app.utils.EncodedResult;
import app.utils.MongoUtils;
import app.utils.NamedThread;
import app.utils.OutputMode;
import app.utils.ScanCallback;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.ArrayField;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.HumanReadable;
import app.utils.document.ObjectField;
import t3.utils.endpoint.Endpoint;
import app.utils.tasks.TaskRegistry;
import app.utils.tasks.ThreadPools;
import app.utils.export.ConflictPolicy;
import t3.utils.datefilter.JsonDocuments;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.StringEscaper;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.mongo.compare.CollectionCopyTask;
import t3.utils.importexport.CopyViewWorker;
import t3.utils.importexport.ImportExportService;
import app.utils.cursor.BatchCursor;
import app.utils.cursor.CursorListener;
import app.utils.cursor.LimitedCursor;
import app.utils.cursor.SingleDocCursor;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.task.AbstractDbTask;
import t3.utils.task.BaseTask;
import t3.utils.task.TaskRunner;
import t3.utils.task.UpdateOutcome;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.AppProperties;
import t3.utils.widgets.SwtUtils;
import t3.utils.events.EventHub;

/**
 * Service class that can perform tasks against a MongoDB database
 * in the context of the UI Document View. A Document Presentation
 * uses this class to commit changes to the database, report back
 * results asynchronously and to run long running queries like e.g.
 * retrieving all documents matching a query.
 * <p>
 * The service also provides methods to validate JSON input and
 * to format fields as text.
 */
public final class MongoDocumentEditor
{
	// ................................................................................................................

	private static final ReadOnlyAware NEVER_READ_ONLY = () -> false;

	// ................................................................................................................

	private final static boolean ALWAYS_TRUE = true;

	// ................................................................................................................

	private final ImportExportService copier;

	/**
	 * Asked each time a capture request is built and by isReadOnly. The guard and job classes
	 * receive the editor itself, so they can reach it too.
	 */
	final ReadOnlyAware readOnlyCheck;

	/**
	 * Both fields are final, so an editor never changes after construction; a different read-only
	 * check means a different instance.
	 */
	private MongoDocumentEditor(ImportExportService copier, ReadOnlyAware readOnlyCheck)
	{
		this.copier = copier;
		this.readOnlyCheck = readOnlyCheck;
	}

	public MongoDocumentEditor(ImportExportService importExportService)
	{
		// Without an explicit check the editor reports itself as never read-only in every capture
		// request.
		this(importExportService, NEVER_READ_ONLY);
	}

	public MongoDocumentEditor withReadOnlyCheck(ReadOnlyAware readOnlyAware)
	{
		// Returns a new editor that shares the same import/export service, leaving this instance
		// and its current holders unaffected.
		return new MongoDocumentEditor(copier, readOnlyAware);
	}

	// ................................................................................................................

	/**
	 * Updates a field in a Mongo document, identified by the _id of its document root.
	 */
	public boolean updateFieldValue(final Connection3 connection, final String dbName, final String collName,
			final DocsViewListener listener, final DocumentField field, final FieldType type, final Object newValue)
	{
		// Same as the flagged variant with no capture flags, so data capture runs with its default
		// behaviour.
		return updateFieldValueWithOptional(connection, dbName, collName, listener, field, type, newValue, Optional.empty());
	}

	/**
	 * A true result only means the write was started; success or failure reaches the listener
	 * later through SetValueTask. A false result means neither the model nor the database was
	 * touched, except in the two error cases where the listener is told directly.
	 */
	public boolean updateFieldValueWithOptional(final Connection3 connection, final String dbName, final String collName,
			final DocsViewListener listener, final DocumentField field, final FieldType type, final Object newValue,
			Optional flags)
	{
		// The old value is kept so SetValueTask can be given it alongside the field after the
		// model has been overwritten.
		final Object value = field.getValue();

		// 1. Quick-check of old/new value
		if (newValue == null)
		{
			return false;
		}
		// Four quick checks skip writes that would change nothing: a null new value, equal
		// objects, equal binary contents, and equal regular expressions.
		if (newValue.equals(value))
		{
			return false;
		}
		// Binary values are compared through MongoUtils because plain equals on Java byte arrays
		// compares identity, not content.
		if (MongoUtils.binaryEquals(value, newValue))
		{
			return false;
		}
		if (MongoUtils.regexEquals(value, newValue))
		{
			return false;
		}

		// The root document supplies the _id used as the only filter, so a field without a root
		// cannot be written.
		final DocumentField2 root = field.getDocumentRoot();
		if (root == null)
		{
			Logger.debug("updateFieldValue: Empty document root!" + " (" + field.getPath() + ")");
			listener.onValueError(field, value, new Exception("Internal error"));
			return false;
		}
		// no id in the root document?
		if (root.getIdField() == null)
		{
			Logger.debug("updateFieldValue: No document id was found (" + field.getPath() + ")");
			listener.onValueError(field, value, new Exception("_id field is currently excluded."));
			return false;
		}

		// The _id is resolved into a BSON value so the filter matches the stored type, for example
		// an ObjectId rather than its string form.
		final Object id = root.resolve(new BsonUtils());
		final Document q = new Document("_id", id);
		// The dotted path addresses the field in place; a field at path "address.city" gives
		// {$set: {"address.city": newValue}}, and nothing else in the document changes.
		Document u = new Document("$set", new Document(field.getPath(), newValue));

		// update the model before applying the change to the database
		field.setValue(newValue);
		field.setType(type);
		// The model and view are updated before the database write, so the UI shows the new value
		// at once; the later task carries the old value for the failure case.
		listener.refreshField(field);

		// update and post tasks back to the caller in the UI thread
		SetValueTask task = new SetValueTask(this, listener, field, value);

		// Not multi, so at most one document is written. Upsert is passed as true, so under
		// MongoDB semantics a document missing at write time would be created from the _id filter
		// and the $set.
		var guard = createUpdate(connection, dbName, collName, q, u, false, ALWAYS_TRUE);
		// The capture request repeats the filter and update so that the recorded change matches
		// what is sent to the server.
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withMulti(false).withUpsert(false).withPipeline(false)
				.build();

		// The capture step is awaited before the update, so any snapshot it takes reflects the
		// document before the change. The capture result is reported only when the update outcome
		// has no error.
		AsyncTask.runAsync(() -> {
			var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, flags));
			var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
			if (!guardTask.hasError())
			{
				captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
			}
			return guardTask;
		}).handle((done, ex) -> {
			// Exactly one of three results is set on the task: an exception thrown by either
			// awaited step, an error carried in the outcome, or the processed count. The task is
			// then posted to the UI thread in every case.
			if (ex != null)
			{
				task.setError(ex);
			} else if (done.hasError())
			{
				task.setError(done.getError());
			} else
			{
				task.setProcessedCount(done.getTask().getProcessedCount());
			}
			listener.asyncExecOnUiThread(task);
			return null;
		});

		// Returned before the asynchronous work finishes.
		return true;
	}

	// ................................................................................................................

	/**
	 * Sets the key on a field within a document. The model is updated first,
	 * then the change is written to the database.
	 * <p>
	 * NOTE: This function does NOT check for name uniqueness.
	 */
	public boolean updateFieldName(final Connection3 connection, final String dbname, final String documentName,
			final DocsViewListener listener, final DocumentField field, final String newName)
	{
		final String errorTitle = "Rename failed";
		final String oldKey = field.getName();
		// The old path is read before setName, because getPath afterwards reflects the new name.
		final String oldPath = field.getPath();

		// no change?
		if (oldKey.equals(newName))
		{
			return false;
		}

		// The new name cannot contain dots in order to prevent the document structure
		// to change by setting a key that references a sub field.
		if (newName.indexOf('.') >= 0)
		{
			listener.reportError(errorTitle, new Exception("Field names cannot contain a '.'"));
			return false;
		}

		final DocumentField2 root = field.getDocumentRoot();
		if (root == null)
		{
			Logger.error("rename field: Empty document root!");
			listener.onValueError(field, oldKey, new Exception("Internal error"));
			return false;
		}

		// no id in the root document?
		if (root.getIdField() == null)
		{
			Logger.error("rename field: No document _id was found");
			listener.onValueError(field, oldKey, new Exception("_id field is currently excluded."));
			return false;
		}

		// As with value updates, the rename targets only the root document with this _id.
		final Object id = root.resolve(new BsonUtils());
		final Document q = new Document("_id", id);

		// $rename cannot address a field inside an array element, so array members take the slower
		// background path below.
		if (field.getEnclosingArray() == null)
		{
			/*
			 * Field is not inside an array, so we can use the Mongo rename
			 * operator $rename.
			 */

			// Update the model first and propagate changes
			field.setName(newName);
			// The model is renamed before the database write, so the new path below already
			// contains the new key.
			listener.refreshField(field);

			// update and post tasks back to the caller in the UI thread
			DocumentUpdateTask task = new DocumentUpdateTask(this, listener, errorTitle, field, oldKey);

			// exec
			final String newPath = field.getPath();
			final Document u = new Document("$rename", new Document(oldPath, newPath));
			// The new path is handed to the path-aware guard together with the $rename update.
			var guard = createPathUpdate(connection, dbname, documentName, q, u, newPath, ALWAYS_TRUE);
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
					.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldRename)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.withQuery(q).withUpdate(u)
					.withMulti(false).withUpsert(false).withPipeline(false)
					.build();

			// The same capture-then-update sequence as value updates, with the rename recorded as
			// a FieldRename.
			AsyncTask.runAsync(() -> {
				var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.empty()));
				var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
				if (!guardTask.hasError())
				{
					captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
				}
				return guardTask;
			}).handle((done, ex) -> {
				if (ex != null)
				{
					task.setError(ex);
				} else if (done.hasError())
				{
					task.setError(done.getError());
				} else
				{
					task.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(task);
				return null;
			});
		} else
		{
			/*
			 * Field lies inside an array, which $rename cannot address.
			 * The rename is done by a background task using the parent path.
			 */
			DocumentField parent = field.getParent();
			// The parent locates the containing array element in the stored document, so a field
			// without one cannot be renamed this way.
			if (parent == null)
			{
				listener.reportError(errorTitle, new Exception("Could not find parent of field"));
				return false;
			}
			// backup variables
			List parentPathS = parent.getPathSegments();
			// The parent's path segments are taken before the rename, and the new path is computed
			// after it, so the task gets both the old and new paths.
			field.setName(newName);
			final String newPath = field.getPath();
			// Update the model first and propagate changes
			listener.refreshField(field);

			// callback back to caller in UI thread
			FieldUpdateCallback cb = new FieldUpdateCallback(this, listener, errorTitle, field);
			// RenameFieldTask receives old and new key and path plus the parent segments and does
			// the database work on a separate thread. FieldUpdateCallback then reports to the
			// listener.
			TaskRunner.startThread(new RenameFieldTask(this, q, connection, dbname, documentName, id, parentPathS, newName,
					oldKey, oldPath, newPath), listener, cb);
		}
		// True in both branches only means the rename was started.
		return true;
	}

	// ................................................................................................................

	public DocsViewEvent refreshDocument(final Connection3 connection, final String dbname, final String documentName,
			final DocumentField2 document, final DocsViewListener listener)
	{
		// A null result tells the caller that no fetch was started; the reason has already been
		// shown through the listener.
		if (document.getIdField() == null)
		{
			String errorMessage = "_id field is currently excluded.";
			listener.reportError("Failed to retrieve document", new Exception(errorMessage));
			Logger.debug("refreshDocument: " + errorMessage + " (" + document.toString());
			return null;
		}

		// document has an id, create the query object:
		final Object id = document.resolve(new BsonUtils());
		// Fetching by _id with limit 1 returns at most one fresh copy of the shown document.
		final Document q = new Document("_id", id);
		Logger.debug("q={0}", q);

		FindQuery query = FindQuery.createWithConnection(connection, dbname, documentName)
			.filter2(q)
			.limit2(1);

		// Create the DocsViewEvent
		DocsViewEvent rp = new DocsViewEvent(query);
		// The callback gets the event, the resolved id and the model node, so the fetched copy can
		// be matched to the document it refreshes.
		DocumentFetchCallback task = new DocumentFetchCallback(this, listener, rp, id, document);

		// Shared start-up sequence: submit the cursor to the cached pool, register the future
		// under the event so cancel can stop it, then attach progress monitoring for the listener.
		SingleDocCursor cursorListener = new SingleDocCursor(connection, query, task);
		Future worker = ThreadPools.cachedPool.submit(cursorListener);
		TaskRegistry.register(rp, worker, cursorListener);
		WorkerProgressMonitor.monitor(listener, cursorListener, worker, rp);

		// The event is returned immediately and serves as the handle for cancellation and for
		// identifying the results.
		return rp;
	}

	// ................................................................................................................

	public boolean saveDocumentWithId(Connection3 connection, String dbName, String collection,
			DocumentField2 document, BiConsumer errorMessageCallback)
			throws ParseException2
	{
		// The id field name is fixed to "_id" before the lookup, so a document built with another
		// id name is checked against _id.
		document.setIdFieldName("_id");
		if (document.getIdField() == null)
		{
			// A missing _id gets a new ObjectId here, so the identity of the written document is
			// known on the client side.
			DocumentField idField = new DocumentField("_id", FieldType.OBJECT_ID, new ObjectId());
			document.add(idField);
		}

		// Converted on the calling thread, so any conversion error comes out here and no task is
		// started.
		Document d = DocumentConverter.toDocument(document);

		// Save document in background
		TaskRunner.runInThreadAlways(new WriteDocumentTask(this, connection, dbName, collection, d),
				(Consumer<Throwable>) e -> errorMessageCallback.accept(e, document));
		// True as soon as the task is handed over; write errors reach errorMessageCallback
		// together with the document that failed.
		return true;
	}

	// ................................................................................................................

	public BulkWriteResult bulkWriteDocuments(Connection3 connection, String dbName, String collectionName,
			List rows, ConflictResolution conflictResolution)
	{
		// The write models depend on the conflict policy; the bulk write then runs on the calling
		// thread, not in the background.
		var writeOps = buildWriteModels(rows, conflictResolution);
		var c = getCollection3(connection, dbName, collectionName);

		// Without options the driver performs an ordered bulk write, which stops at the first
		// failing model.
		return c.bulkWrite(writeOps);
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	private List buildWriteModels(List rows, ConflictResolution issueResolvePolicy)
	{
		// Overwrite turns every row into an upsert by _id, always-new gives every row a new _id,
		// and any other policy, including null, inserts rows as they are, so a duplicate _id
		// fails.
		if (ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS.equals(issueResolvePolicy))
		{
			return upsertModels(rows);
		}
		if (ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS.equals(issueResolvePolicy))
		{
			return insertWithNewIds(rows);
		}

		return insertModels(rows);
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	private Object generateId()
	{
		// The id type comes from application settings. STRING_UUID, for example, yields the text
		// form of a random UUID, and any unlisted setting falls back to an ObjectId.
		switch (AppProperties.getInstance().getDefaultIdType())
		{
			case STRING_OBJECT_ID:
				return new ObjectId()
					.toString();
			case STRING_UUID:
				return UUID.randomUUID()
					.toString();
			case UUID:
				return UUID.randomUUID();
			default:
				return new ObjectId();
		}
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	private List insertWithNewIds(List rows)
	{
		List models = new ArrayList(rows.size());
		for (var r : (List<Document>) rows)
		{
			// The row Document itself is changed, so the caller's list holds the new ids after the
			// call.
			r.put("_id", generateId());
			models.add(new InsertOneModel(r));
		}
		return models;
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	private List insertModels(List rows)
	{
		List models = new ArrayList<>(rows.size());
		for (var r : (List<Document>) rows)
		{
			// Rows keep their own _id, so with the driver's default ordered bulk write a clash
			// with an existing document fails that row and stops the rows after it.
			models.add(new InsertOneModel<>(r));
		}
		return models;
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	private List upsertModels(List rows)
	{
		List models = new ArrayList(rows.size());
		for (var r : (List<Document>) rows)
		{
			// Each row replaces the document with its own _id, or is inserted if there is none. A
			// row without _id gives a filter on a null _id.
			var filter = new Document("_id", r.get("_id"));
			models.add(new ReplaceOneModel(filter, r, new ReplaceOptions().upsert(true)));
		}
		return models;
	}

	// ................................................................................................................

	/**
	 * Creates the callback that publishes query results to the given presentation.
	 */
	private CursorListener createResultListener(
			final DocsViewListener listener,
			final DocsViewEvent rp,
			final boolean executable)
	{
		// Passes the executable flag through to QueryCallbackAdapter, which publishes cursor
		// results to the listener for this event.
		return new QueryCallbackAdapter(this, listener, rp, executable);
	}

	/**
	 * Offset of the first document on the last page. For 25 documents with page size 10: pageCount
	 * = 2 + 1 = 3 and skip = 20. For exactly 20: pageCount = 2 and skip = 10. A count of 0 gives
	 * -pageSize, and a page size of 0 throws ArithmeticException.
	 */
	private static int computeLastPageSkip(long query, int pageSize)
	{
		// Offsets are ints, so counts above Integer.MAX_VALUE are rejected with a message meant
		// for the user.
		if (query > Integer.MAX_VALUE)
		{
			throw new IllegalArgumentException(
					"Current query returns too many documents (more than " +
							Integer.MAX_VALUE + "). Cannot skip to the end.\n\n" +
							"Please refine your query.");
		}

		// The narrowing cast is lossless because of the range check above.
		final int total = (int) query;
		final int pageCount = (total / pageSize) + ((total % pageSize > 0) ? 1 : 0);
		final int skip = ((pageCount - 1) * pageSize);

		return skip;
	}

	// ................................................................................................................

	/**
	 * Starts a new query for one page of results. A page index of -1 selects
	 * the last page. The results are published to the returned presentation.
	 */
	public DocsViewEvent startQuery(final Connection3 connection, final String dbName, final String docName,
			final String queryField, final String selectField,
			final String sortField, final int skip, final int limit,
			final boolean allowDiskUse, final Collation collation,
			final int pageSize, final int pageIndex, final DocsViewListener listener) throws Exception
	{
		Logger.debug(String.format("starting new query (%d , %d): query=%s projection=%s sort=%s skip=%d limit=%d",
				pageIndex, pageIndex + pageSize - 1, queryField, selectField, sortField, skip, limit));

		// The JSON query, projection and sort are parsed here, so invalid input throws before any
		// worker starts.
		FindQuery query = FindQuery.createWithConnection(connection, dbName, docName)
			.findJson(queryField, selectField)
			.sortJson(sortField)
			.skip2(skip).limit2(limit);

		// allowDiskUse is only sent when the user requested it and the server is at least 4.4;
		// otherwise the option is left off.
		if (allowDiskUse && connection.isAtLeast(ServerVersion.of(4, 4)))
		{
			query.allowDiskUse(allowDiskUse);
		}

		// Without a collation the server's default string comparison applies.
		if (collation != null)
		{
			query.collation2(collation);
		}

		// index into result set based on current page, -1 means last page
		final var startIndex = pageIndex == -1
				? computeLastPageSkip(query.count(), pageSize)
				: pageIndex;

		// The offset and page size are stored on the query as well as passed to the cursor, so the
		// event's query describes the page that was fetched.
		query.setOffset(startIndex);
		query.setFetchLimit(pageSize);

		DocsViewEvent rp = new DocsViewEvent(query);

		// First creates a new result presentation and then
		// executes the query that will publish its results back to the presentation.
		CursorListener cursor = createResultListener(listener, rp, true);
		// The cursor starts at startIndex and fetches up to pageSize documents, publishing them
		// through the result listener.
		BatchCursor runner = new BatchCursor(connection, query, 0, pageSize, startIndex, cursor);

		Future worker = ThreadPools.cachedPool.submit(runner);
		TaskRegistry.register(rp, worker, runner);
		WorkerProgressMonitor.monitor(listener, runner, worker, rp);

		return rp;
	}

	// ................................................................................................................

	public DocsViewEvent startBackgroundLoad(final Connection3 connection,
			final CollectionInfo coll, final int pageSize, final int pageIndex,
			final DocsViewListener listener)
	{
		// A page size below 1 is raised to 1, so the last-page arithmetic below never divides by
		// zero.
		final int size = Math.max(pageSize, 1);

		// index into result set based on current page, -1 means last page
		long skip = pageIndex;
		// Same last-page offset as computeLastPageSkip but in long arithmetic and without the size
		// check. For 25 documents with size 10 the offset is 20; for an empty collection it is
		// -size.
		if (pageIndex == -1)
		{
			long total = coll.count();
			long pageCount = total / size;
			if (total % size > 0L)
			{
				pageCount += 1L;
			}
			skip = (pageCount - 1L) * size;
		}

		coll.setFetchLimit(size);
		// The offset is narrowed to int here without a range check.
		coll.setOffset((int) skip);

		Logger.debug(String.format("starting new query (%d , %d)", skip, size));

		var rp = new DocsViewEvent(coll);
		var cbListener = createResultListener(listener, rp, true);
		var runner = new BatchCursor(connection, coll, 0, size, (int) skip, cbListener);

		// executes the query that will publish its results back to the presentation.
		var worker = ThreadPools.cachedPool.submit(runner);
		TaskRegistry.register(rp, worker, runner);
		WorkerProgressMonitor.monitor(listener, runner, worker, rp);
		return rp;
	}

	// ................................................................................................................

	public DocsViewEvent retrieveNextPage(Connection3 connection, CollectionInfo coll, int pageSize, int pageLimit,
			int cursor, final DocsViewListener listener)
	{
		// Returns null without starting anything when there is no query context for a following
		// page.
		if (coll == null)
		{
			return null;
		}
		Logger.debug(String.format("retrieving next page (%d , %d)", pageSize, cursor));

		var rp = new DocsViewEvent(coll);
		var cbListener = createResultListener(listener, rp, true);
		// LimitedCursor receives the page size, the page limit and the current cursor position, so
		// fetching continues from where the previous page ended.
		var runner = new LimitedCursor(connection, coll, pageSize, pageLimit, cursor, cbListener);

		var worker = ThreadPools.cachedPool.submit(runner);
		TaskRegistry.register(rp, worker, runner);
		WorkerProgressMonitor.monitor(listener, runner, worker, rp);
		return rp;
	}

	// ................................................................................................................

	/**
	 * Queries the first document matching the specified query and
	 * publishes it to the returned presentation.
	 */
	public DocsViewEvent queryFirstDocument(final Connection3 connection, final String dbName, final String docName,
			final String queryField, final String selectField, final DocsViewListener listener) throws ParseException2
	{
		// Limit 1 plus the regular result listener means the single document is shown like a
		// normal one-document result page.
		FindQuery query = FindQuery.createWithConnection(connection, dbName, docName)
			.findJson(queryField, selectField)
			.limit2(1);

		DocsViewEvent rp = new DocsViewEvent(query);

		CursorListener cbListener = createResultListener(listener, rp, true);
		SingleDocCursor runner = new SingleDocCursor(connection, query, cbListener);

		Future worker = ThreadPools.cachedPool.submit(runner);
		TaskRegistry.register(rp, worker, runner);
		WorkerProgressMonitor.monitor(listener, runner, worker, rp);

		return rp;
	}

	// ................................................................................................................

	public DocsViewEvent getDocumentById(Connection3 connection, String dbName, String docName, Object id,
			DocsViewListener listener, final BiConsumer onSuccess)
	{
		// The given id is used as is, without BSON resolution, so it must already have the stored
		// type.
		final Document q = new Document("_id", id);
		Logger.debug("getDoc: q={0}", q);

		FindQuery query = FindQuery.createWithConnection(connection, dbName, docName)
			.filter2(q)
			.limit2(1);

		DocsViewEvent rp = new DocsViewEvent(query);

		// The caller's onSuccess is wrapped together with the listener and event, so the single
		// fetched document reaches onSuccess.
		QueryResultCallback cb = new QueryResultCallback(this, listener, rp, onSuccess);
		SingleDocCursor cursorListener = new SingleDocCursor(connection, query, cb);
		Future worker = ThreadPools.cachedPool.submit(cursorListener);
		TaskRegistry.register(rp, worker, cursorListener);
		WorkerProgressMonitor.monitor(listener, cursorListener, worker, rp);

		return rp;
	}

	// ................................................................................................................

	public DocsViewEvent queryWithSkipLimit(
			final Connection3 connection, final String dbname, final String docName,
			final String qjson, int skip, int limit,
			final AppWindow context, final ScanCallback callback)
			throws ParseException2
	{
		// A parse error is thrown before any task exists, so nothing needs cancelling.
		Document q = JsonDocuments.parseJson(qjson); // throws on invalid JSON

		// Only the filter, skip and limit are applied; projection and sort stay at their defaults.
		return runQuery(FindQuery.createWithConnection(connection, dbname, docName)
			.filter2(q)
			.skip2(skip)
			.limit2(limit), context, callback);
	}

	// ................................................................................................................

	public DocsViewEvent runQuery(CollectionInfo query, AppWindow context, final ScanCallback callback)
	{
		DocsViewEvent rp = new DocsViewEvent(query);

		// The one-element array lets the query task and its callback task share a count that both
		// can update.
		long[] counter = new long[] {0L}; // shared between the query task and its callback

		ExplainCaptureTask runQueryTask = new ExplainCaptureTask(this, counter, query);
		ConsumerTask callbackTask = new ConsumerTask(this, callback, rp, counter);

		var future = TaskRunner.submitTo(ThreadPools.cachedPool, runQueryTask, context, callbackTask);
		// Registered without a cursor object, so cancel works through the future alone and no
		// progress monitor is attached.
		TaskRegistry.register(rp, future, null);
		return rp;
	}

	// ................................................................................................................

	public DocsViewEvent runCallbackQuery(CollectionInfo query, ActionMode processor, AppWindow context,
			final BiConsumer callback)
	{
		DocsViewEvent rp = new DocsViewEvent(query);

		var result = new ExplainDocument[] {null}; // filled by the load task, read by the callback task
		var loadTask = new ExplainTask(this, processor, query, result);
		var callbackTask = new PageCallbackTask(this, callback, result);

		// The load task and the callback task are submitted as a pair, so the callback reads the
		// explain document the load task stored.
		var future = TaskRunner.submitTo(ThreadPools.cachedPool, loadTask, context, callbackTask);
		TaskRegistry.register(rp, future, null);
		return rp;
	}

	// ................................................................................................................

	final String currentOpsErrorMessage(String msg)
	{
		// The database message is embedded between a generic heading and a hint about the roles
		// needed to view current operations.
		return "Could not read current system operations.\n\n"
				+ "Database error:  " + msg + "\n\n"
				+ "Please make sure your user's roles include sufficient "
				+
				"privileges to view current operations.";
	}

	// ................................................................................................................

	public DocsViewEvent loadCurrentOperations(
			final Connection3 connection, final String dbName,
			final DocsViewListener listener, final boolean showInactive, final boolean showSystemOps,
			final CurrentOpsOptions callbackRef, final Runnable doneCallback)
	{
		// Holds an error message written by the background task and read by the UI callback.
		String[] message = new String[] {null};

		// A null database becomes an empty name for the FindQuery label, while CurrentOpsTask
		// still receives the original, possibly null, value.
		String dbNameOrEmpty = (dbName == null) ? "" : dbName;
		FindQuery query = FindQuery.createWithConnection(connection, dbNameOrEmpty, "Current Operations");

		DocsViewEvent rp = new DocsViewEvent(query);
		// The CursorResult is shared: CurrentOpsTask fills it and MonitoredTask reads it on the UI
		// side, along with the showInactive filter.
		CursorResult cursor = new CursorResult(query);

		// Launch background process; the callback runs on the UI thread
		CurrentOpsTask opTask = new CurrentOpsTask(
				this, connection, callbackRef, showSystemOps,
				dbName, message, cursor, rp);
		MonitoredTask callback = new MonitoredTask(
				this, listener, rp, message,
				showInactive, cursor, doneCallback);

		// The listener is both the execution context and the receiver of MonitoredTask, and
		// doneCallback is handed to MonitoredTask.
		var future = TaskRunner.submitTo(ThreadPools.cachedPool, opTask, listener, callback);
		TaskRegistry.register(rp, future, null);

		return rp;
	}

	// ................................................................................................................

	public boolean validateJsonField(final Connection3 connection, final String dbname, final String documentName,
			final String path, final DocsViewListener listener)
	{
		// Starts IndexLoadTask for the given path on its own thread, with IndexPropertiesJob as
		// its callback; the result is always true because any outcome is reported later.
		TaskRunner.startThread(new IndexLoadTask(this, connection, dbname, documentName, path, listener), listener,
				new IndexPropertiesJob(this, listener));

		return true;
	}

	// ................................................................................................................

	/**
	 * Shows "indexSize" fields of the given document in a human readable form.
	 */
	final DocumentField2 formatIndexSizes(final DocumentField2 root)
	{
		((List<DocumentField>) root.flatten(false)).forEach(f -> {
			// Only a field whose full path equals "indexSize" matches, so a nested path such as
			// "stats.indexSize" is left unformatted.
			if (f.getPath()
					.equals("indexSize"))
			{
				// The attachment formats lazily from the current value; a value that is not a
				// Number throws ClassCastException when the text is requested.
				f.setAttachment(HumanReadable.class, (HumanReadable) () -> TextUtils2.formatBytes((Number) f.getValue()));
			}
		});

		return root;
	}

	// ................................................................................................................

	public DocsViewEvent copyCollection(Connection3 sourceConn, String sourceDB, String sourceColl, CopyListener listener,
			Connection3 targetConn, String targetDB, String targetColl, ConflictPolicy conflictPolicy, boolean copyIndexes,
			boolean preserveUUID, boolean dropBeforeImport)
	{
		// Delegates the whole copy, including conflict handling, index copying, UUID preservation
		// and dropping, to the import/export service.
		return copier.copyCollectionToConnection(sourceConn, sourceDB, sourceColl, listener, targetConn, targetDB, targetColl,
				conflictPolicy, copyIndexes, preserveUUID, dropBeforeImport);
	}

	// ................................................................................................................

	public DocsViewEvent copyViews(ViewOptionConnection parentConn, CopyListener listener,
			Connection3 sourceConn, String sourceDB,
			final String sourceColl)
	{
		// This event has no query because it only tracks the copy task for cancellation and
		// progress.
		DocsViewEvent rp = new DocsViewEvent();

		// Results are posted to the display thread and dropped when the listener no longer treats
		// this event as an active operation, so a cancelled or replaced copy shows nothing.
		final BiConsumer postTaskCallback = (BiConsumer<Throwable, String>) (e, name) -> SwtUtils.asyncExecOnDisplay(() -> {
			if (!listener.isActiveOperation(rp))
			{
				return;
			}
			if (e != null)
			{
				listener.showCopyError("Copy Views", e);
			} else
			{
				listener.showCopyResult("Copy View", name);
			}
		});

		CopyViewWorker copyViewTask = new CopyViewWorker(sourceConn, parentConn, sourceDB, sourceColl,
				postTaskCallback);

		// Copy work goes to the fixed pool rather than the cached pool used for queries, which
		// limits how many copies run at once.
		Future future = ThreadPools.fixedPool.submit(copyViewTask);
		TaskRegistry.register(rp, future, copyViewTask);
		WorkerProgressMonitor.monitor(listener, copyViewTask, future, rp);

		return rp;
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

	public DocsViewEvent runTask(CopyListener listener, CollectionCopyTask task)
	{
		DocsViewEvent rp = new DocsViewEvent();

		// Runs a prepared copy task with the same register-and-monitor sequence as copyViews.
		Future future = ThreadPools.fixedPool.submit(task);
		TaskRegistry.register(rp, future, task);
		WorkerProgressMonitor.monitor(listener, task, future, rp);

		return rp;
	}

	// ................................................................................................................

	/**
	 * @return true if valid or throws
	 */
	public boolean validateJson(String jsonStr, boolean allowKeyContainingDots)
			throws ParseException2
	{
		ExtendedJsonParser parser = new ExtendedJsonParser();
		// An array-like string is parsed as an array. Otherwise, dotted keys select the lenient
		// document parser and the simple parser is used as the default.
		if (parser.looksLikeArray(jsonStr))
		{
			parser.parseArray(jsonStr, true); // throws if invalid
		} else if (allowKeyContainingDots)
		{
			parser.parseDocument(jsonStr, false, true, true); // throws if invalid
		} else
		{
			parser.parseSimple(jsonStr, true); // throws if invalid
		}
		// Never returns false; invalid input is reported only by the thrown exception.
		return true;
	}

	// ................................................................................................................

	/**
	 * Returns the given field formatted as JSON text.
	 */
	public String formatFieldValue(DocumentField field, OutputMode mode)
	{
		// Uses the default converter of a new BsonUtils; the output mode decides whether the key
		// or the path is included.
		BsonUtils bson = new BsonUtils();
		return bson.getDefaultConverter()
			.convertWith(field, mode).text;
	}

	// ................................................................................................................

	/**
	 * Copies the values of the given fields to the target collection in a background task.
	 */
	public DocsViewEvent applyValuesToDocuments(final List targetFields, final List targetDocIds,
			final Endpoint targetEp, final boolean targetOplogs,
			final Connection3 sourceConn, final String sourceDb, final String sourceColl,
			final Connection3 targetConn, final String targetDb, final String targetColl,
			final SyncViewContainer listener, final boolean collapseUpdates, final boolean progressMonitor)
	{
		DocsViewEvent rp = new DocsViewEvent();
		// The copy task receives the field list, the document ids and both endpoints, and does the
		// actual transfer.
		CollectionCopyTask task = new CollectionCopyTask(targetFields, targetDocIds, targetEp, targetOplogs,
				sourceConn, sourceDb, sourceColl, targetConn, targetDb, targetColl);

		// SyncDocumentsTask reports the outcome to the sync view and gets the options for progress
		// monitoring and for collapsing updates.
		SyncDocumentsTask task2 = new SyncDocumentsTask(this, listener, rp, task, targetFields, targetEp, targetDocIds,
				progressMonitor, collapseUpdates);
		// GuardedDelegateTask wraps the copy task, and the resulting runnable hands its outcome to
		// SyncDocumentsTask for the listener.
		Runnable mainTask = TaskRunner.createRunnable(new GuardedDelegateTask(this, task), listener, task2);

		Future future = ThreadPools.cachedPool.submit(mainTask);
		// The future belongs to the wrapping runnable, while the copy task itself is registered as
		// the cancellable worker and is what gets monitored.
		TaskRegistry.register(rp, future, task);
		WorkerProgressMonitor.monitor(listener, task, future, rp);

		return rp;
	}

	// ................................................................................................................

	/**
	 * @return true if the update was started, false otherwise
	 */
	public boolean applyValueToField(final DocumentField targetField, final Endpoint targetEp, final Object targetDoc,
			final Connection3 sourceConn, final String sourceDb, final String sourceColl,
			final Connection3 targetConn, final String targetDb, final String targetColl,
			final SyncViewContainer listener, final boolean oplog)
	{
		// Both checks return false before anything starts when the field has no root or the root
		// has no identifier.
		DocumentField2 targetFieldDoc = targetField.getDocumentRoot();
		if (targetFieldDoc == null)
		{
			return false;
		}

		if (targetFieldDoc.getIdentifier() == null)
		{
			return false;
		}

		// The id field name and its resolved value are sent to the task, so the source document is
		// looked up by the same key.
		final String idField = targetFieldDoc.getIdFieldName();
		final Object idValue = targetFieldDoc.resolve(new BsonUtils());
		// the task queries the database off the UI thread, the callback runs on the UI thread
		TaskRunner.startThread(new FieldValueUpdateTask(this, sourceConn, sourceDb, sourceColl, idField, idValue,
				targetField, targetConn, targetDb, targetColl, targetDoc), listener,
				new CopyFieldTask(this, listener, oplog, targetField));
		return true;
	}

	// ................................................................................................................

	/**
	 * @return true if the update was started, false otherwise
	 */
	public boolean applyValueToFields(final List fields, final Endpoint targetEp, final Object targetDoc,
			final Connection3 sourceConn, final String sourceDb, final String sourceColl,
			final Connection3 targetConn, final String targetDb, final String targetColl,
			final SyncViewContainer listener, final boolean collapseUpdates)
	{
		if (fields.isEmpty())
		{
			return false;
		}

		// All fields are assumed to belong to the document of the first one, whose id is used for
		// the whole update.
		DocumentField2 targetFieldDoc = ((DocumentField) fields.get(0))
			.getDocumentRoot();
		if (targetFieldDoc == null)
		{
			return false;
		}

		final Object idValue = targetFieldDoc.resolve(new BsonUtils());
		final String idField = targetFieldDoc.getIdFieldName();

		// Both the id value and the id field name must be known; otherwise nothing starts and
		// false is returned.
		if (idValue != null && idField != null)
		{
			TaskRunner.startThread(new MultiValueUpdateTask(this, sourceConn, sourceDb, sourceColl, idField, idValue,
					fields, targetConn, targetDb, targetColl, targetDoc), listener,
					new MultiValueUpdateCallback(this, listener, collapseUpdates, fields));
			return true;
		}

		return false;
	}

	// ................................................................................................................

	public CompletableFuture insertDocument(Connection3 connection, String dbname, String collname, Document doc)
	{
		Logger.debug(doc);
		// Returns the future from TaskRunner directly, so the caller decides how to handle
		// completion and failure.
		return TaskRunner.supplyAsync(new InsertDocumentTask(this, connection, dbname, collname, doc));
	}

	// ................................................................................................................

	public void writeBinaryFieldToFile(DocumentField field, final File out, final Consumer onErrorCallback, final Runnable successCallback)
	{
		// A null field, a non-binary field, or a value that is neither byte[] nor Binary returns
		// silently without calling either callback.
		if (field == null)
		{
			return;
		}
		if (field.getFieldType() != FieldType.BINARY)
		{
			return;
		}

		byte[] buffer;
		Object value = field.getValue();

		if (value instanceof byte[])
		{
			buffer = (byte[]) value;
		} else if (value instanceof Binary)
		{
			buffer = ((Binary) value).getData();
		} else
		{
			return;
		}
		// An effectively final copy so the lambda below can capture the buffer.
		final byte[] buffr = buffer;

		// ................................................................................................................
		// write to disk

		Runnable runnable = () -> {
			// try-with-resources closes the stream on both paths. The return after the error
			// callback ensures successCallback runs only after a complete write.
			try (FileOutputStream fos = new FileOutputStream(out))
			{
				fos.write(buffr);
			} catch (Exception e)
			{
				onErrorCallback.accept(e);
				return;
			}

			// Do related completion tasks
			successCallback.run();
		};

		// Run this in a separate thread
		NamedThread thr = new NamedThread(runnable, "DocsViewControllerMongo::writeBinaryFieldToFile");
		// Both callbacks run on this new thread, not on the UI thread.
		thr.start();
	}

	// ................................................................................................................

	public boolean loadBinaryFieldFromFile(Connection3 connection, final String dbname, final String collectionName,
			final DocsViewListener listener, DocumentField field, File asFile, Consumer onCompletion)
	{
		final String caption = "Load binary value from file";
		if (field == null)
		{
			listener.reportError(caption, new Exception("No field found to edit"));
			Logger.error("No field found to edit.");
			return false;
		}

		// The path is read now, and the task writes the file contents to this path in the document
		// found by _id.
		final String path = field.getPath();
		final DocumentField parent = field.getParent();

		if (parent == null)
		{
			listener.reportError(caption, new Exception("Field has no parent"));
			Logger.error("The field to edit has no parent.");
			return false;
		}

		BsonUtils bson = new BsonUtils();
		if (parent.getIdentifier() == null)
		{
			listener.reportError(caption, new Exception("_id field is currently excluded."));
			Logger.error("The current document has no _id.");
			return false;
		}

		// The id comes from the parent's document identity, because the field itself may sit deep
		// inside the document.
		final Object docId = parent.valueWith(bson);
		final Document q = new Document("_id", docId);
		Logger.debug("q=" + q.toString());

		// LoadBinaryFieldTask reads the file and writes it off the UI thread. ViewRefreshTask then
		// updates the view for the field, and onCompletion goes to the loading task.
		TaskRunner.startThread(new LoadBinaryFieldTask(this, asFile, onCompletion, field, path, connection, dbname,
				collectionName, q), listener, new ViewRefreshTask(this, listener, caption, field));

		return true;
	}

	// ................................................................................................................

	/**
	 * Insert a new field value into one or multiple documents at the specified
	 * position within the mongo db. It is used to add either
	 * a) a new key/value pair to a document (field)
	 * b) a new key value pair to one or more objects in an array
	 * c) add a new element to an array field
	 */
	public boolean addNewValue(Connection3 connection, String dbname, String documentName,
			DocsViewListener listener, DocumentField field, List path, int pathStartIndex,
			DocumentField newField, SearchScope searchScope, String query, Function setObjectValue,
			Optional flags)
	{
		// Returns false whenever nothing was started; true only means the background update was
		// started.
		final String caption = "Set Value";
		// Root document id
		Object docId;
		if (field.getIdentifier() == null)
		{
			String errorMessage = "_id field is currently excluded.";
			listener.reportError(caption, new Exception(errorMessage));
			Logger.debug("addNewValue: " + errorMessage + ": " + field.getPath());
			return false;
		}

		// If the parent of the new value (within the current document) is not an object,
		// it is first set to an empty object with this update.
		Document setType = null;
		// The _id of the document that owns the field; it is used for the current-document filter
		// and for the parent conversion query.
		docId = field.valueWith(new BsonUtils());

		// Segments from pathStartIndex up to pathEnd are appended below the field's own path to
		// form the new key.
		var pathEnd = path.size();
		// Virtual parent of the last path segment
		DocumentField parent = field;
		// isNonObject stops the walk at a scalar or at a non-numeric name under an array;
		// setObject later records that the deepest existing node must become an object.
		var isNonObject = false;
		var setObject = false;

		// Are we updating a single document's field?
		if (searchScope == SearchScope.CURRENT_DOCUMENT)
		{
			// Path walker:
			for (int i = pathStartIndex; i < pathEnd; ++i)
			{
				// Walks the existing model from the field along the path. Object children are
				// looked up by name and array children by their index name, and the walk stops at
				// the first missing or non-container node.
				DocumentField element = (DocumentField) path.get(i);

				DocumentField next = null;
				if (parent instanceof ObjectField)
				{
					next = parent.getChild(element.getName());
				}
				// array parent?
				else if (parent instanceof ArrayField)
				{
					next = ((ArrayField) parent).getAt(element.getName());
					if (null == next)
					{
						try
						{
							// A numeric name that lies past the end of the array stops the
							// operation. With 3 elements and name "5", the dialog asks for at
							// least 6 elements.
							int elementsPromptCount = Integer.parseInt(element.getName()) + 1;
							listener.showInfoDialog("Unsupported Operation",
									"The parent of the selected cell points to an array at '" +
											parent.getPath() +
											"' with " +
											((ArrayField) parent).getElements()
												.size() +
											" element(s).\n\n" +
											"To add a value here would require us to extend the array for you, which we currently do not support.\n\n" +
											"You can manually extend the array to have at least " +
											elementsPromptCount + " element(s) and then try again.");
							return false;
						} catch (Exception e)
						{ // Not a number
							// A non-numeric name under an array cannot address an element, so the
							// walk ends there.
							isNonObject = true;
						}
					}
				}
				// Element is neither, an object, nor an array
				else
				{
					isNonObject = true;
				}

				// Virtual end of path, or no such element
				if (isNonObject || next == null)
				{
					break;
				}

				// Advance only when the next segment exists, so parent always points to the
				// deepest existing node.
				parent = next;
			}

			if (parent != null)
			{
				// The deepest existing node must be an object to receive a new key; an array or
				// scalar there needs conversion.
				setObject = !(parent instanceof ObjectField);
			}

			if (setObject)
			{
				// Call back to view to check whether the editor wants to convert
				// the element to an object
				if (setObjectValue != null)
				{
					// The editor may refuse the conversion to an object. The callback must return
					// a non-null Boolean, because unboxing null throws NullPointerException.
					Boolean returnValue = (Boolean) setObjectValue.apply(parent);
					if (!returnValue)
					{
						return false;
					}
				}
				// Replaces the non-object parent with an empty document, so the following $set can
				// create the new key under it.
				setType = new Document("$set", new Document(parent.getPath(), new Document()));
			}
		}

		// ================================================================================================================

		final String key;
		StringBuilder pathBuilder = new StringBuilder();
		// Field path "a", segments "b" and "c", new field "d" give key "a.b.c.d". With an empty
		// field path the key starts at the first segment, giving "b.c.d".
		final String pathToField = field.getPath();

		if (!pathToField.isEmpty())
		{
			pathBuilder.append(pathToField);
			pathBuilder.append('.');
		}

		for (int i = pathStartIndex; i < pathEnd; ++i)
		{
			pathBuilder.append(((DocumentField) path.get(i))
					.getName());
			pathBuilder.append('.');
		}
		pathBuilder.append(newField.getName());
		key = pathBuilder.toString();

		// ================================================================================================================
		// Find the document(s) to update
		boolean usesQuery = false;

		// Kept separate from the scope filter so the task can target the one document whose parent
		// needs conversion.
		final Document idQuery = new Document("_id", docId);

		// Every scope except CURRENT_DOCUMENT sets usesQuery, which makes the update
		// multi-document.
		Document filter;
		// check what should be updated
		switch (searchScope)
		{
			case CURRENT_DOCUMENT:
				filter = new Document("_id", docId);
				break;
			case RESULT_SET_WITH_FIELD_PRESENT:
				usesQuery = true;
				try
				{
					// The user's query is parsed strictly; an invalid query is shown to the user
					// and nothing is started.
					filter = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(query, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + query, ex);
					return false;
				}

				// additional constraint: the field must exist
				filter = new Document("$and", Arrays.asList(filter, new Document(key, new Document("$exists", 1))));
				break;
			case RESULT_SET_WITH_FIELD_NOT_PRESENT:
				usesQuery = true;
				try
				{
					filter = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(query, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + query, ex);
					return false;
				}

				// additional constraint: the field must not exist
				filter = new Document("$and", Arrays.asList(filter, new Document(key, new Document("$exists", false))));
				break;
			case RESULT_SET:
				usesQuery = true;
				try
				{
					filter = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(query, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + query, ex);
					return false;
				}
				break;
			case ALL_DOCUMENTS:
				usesQuery = true;
				filter = new Document();
				break;
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				usesQuery = true;
				filter = new Document(key, new Document("$exists", 1));
				break;
			case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
				usesQuery = true;
				filter = new Document(key, new Document("$exists", false));
				break;
			default:
				/* Invalid search scope. */
				filter = null;
				break;
		}

		if (filter == null)
		{
			return false;
		}

		// The new value is written at the full key built above.
		Document update = new Document("$set", new Document(key, newField.getValue()));

		// FieldUpdateTask receives the optional parent conversion, the id filter, the scope filter
		// and the update, and writes them in the background. ValueUpdateTask reports the outcome.
		TaskRunner.startThread(new FieldUpdateTask(this, connection, dbname, documentName, setType, idQuery, flags,
				filter, update, /* multi= */usesQuery), listener,
				new ValueUpdateTask(this, listener, caption, usesQuery, key, field));
		return true;
	}

	// ................................................................................................................

	public boolean editValue(Connection3 connection, String dbname, String documentName,
			DocsViewListener listener, DocumentField field, String rootSelector,
			Object newValue, SearchScope searchScope, boolean detectDocumentFieldTypes,
			FieldType fieldType,
			CaptureFlags captureFlags)
	{
		// Returns false when validation fails before any task exists; true only means the edit was
		// started.
		final String caption = "Edit Value";
		if (field == null)
		{
			listener.reportError(caption, new Exception("No field found to edit"));
			Logger.error("No field found to edit");
			return false;
		}

		final String key = field.getPath();
		final DocumentField parent = field.getParent();
		if (parent == null)
		{
			listener.reportError(caption, new Exception("Field has no parent"));
			Logger.error("edit value: field has no parent");
			return false;
		}

		// A top-level _id cannot be edited, because MongoDB does not allow changing a document's
		// _id with an update.
		if (field.isTopLevel() && field.getName()
			.equals("_id"))
		{
			listener.reportError(caption, new Exception("_id field cannot be changed"));
			return false;
		}

		if (parent.getIdentifier() == null)
		{
			listener.reportError(caption, new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return false;
		}
		// The document _id from the parent's identity; it is used only by the current-document
		// scope.
		final Object docId = parent.valueWith(new BsonUtils());
		boolean multi;
		Document query = null;
		// The scope decides the filter and whether the update is multi-document. Scopes built on
		// the user's query combine it with an existence test when asked.
		switch (searchScope)
		{
			case CURRENT_DOCUMENT:
				query = new Document("_id", docId);
				multi = false;
				break;
			case RESULT_SET_WITH_FIELD_PRESENT:
				Document resultSetQ;
				try
				{
					resultSetQ = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(rootSelector, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + rootSelector, ex);
					return false;
				}

				// additional constraint: the field must exist
				Document existingFieldQ = new Document(key, new Document("$exists", 1));
				query = new Document("$and", Arrays.asList(resultSetQ, existingFieldQ));
				multi = true;
				break;

			case RESULT_SET_WITH_FIELD_NOT_PRESENT:
				try
				{
					resultSetQ = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(rootSelector, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + rootSelector, ex);
					return false;
				}

				// additional constraint: the field must not exist
				existingFieldQ = new Document(key, new Document("$exists", false));
				query = new Document("$and", Arrays.asList(resultSetQ, existingFieldQ));
				multi = true;
				break;

			case RESULT_SET:
				try
				{
					query = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(rootSelector, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption, "Current query is invalid:\n" + rootSelector, ex);
					return false;
				}
				multi = true;
				break;

			case ALL_DOCUMENTS:
				query = new Document();
				multi = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				query = new Document(key, new Document("$exists", 1));
				multi = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
				query = new Document(key, new Document("$exists", false));
				multi = true;
				break;
			// An unknown scope leaves the query null and the update single-document.
			default:
				multi = false;
				break;
		}

		if (multi)
		{
			// Multi-document edits are announced to the event hub before any write starts.
			EventHub.INSTANCE.markBulkUpdate();
		}

		// Used only by the direct update path below; the type-detecting path creates its own
		// reporting task.
		BaseTask errorHandler = createEditTask(listener, field, caption, key, multi);

		if (detectDocumentFieldTypes)
		{
			final Document finalQuery = query;

			// Runs on a dedicated thread that reads every matching document and issues one or more
			// targeted updates based on the field's current type or value.
			Runnable task = () -> {
				// One CaptureId for all updates in this edit, so the captured changes are grouped
				// together.
				var captureId = new CaptureId();
				List results = new ArrayList<>();
				List requests = new ArrayList<>();
				// Values already converted; each distinct value is converted only once
				Set conversionsPerformed = new LinkedHashSet<>();
				FindIterable documents = getCollection3(connection, dbname, documentName)
					.find(finalQuery);
				// Fetches up to 1000 documents per batch while the cursor is read one document at
				// a time.
				documents.batchSize(1000);
				MongoCursor cursor = documents.iterator();
				BsonUtils bson = new BsonUtils();
				List bulkGuards = new ArrayList<>();
				// Field types already updated through a $type query
				Set seenTypes = new HashSet<>();

				var docCount = 0;

				while (cursor.hasNext())
				{
					docCount++;
					// Advances the cursor by one document and reads the value at the dotted key; a
					// missing field yields null.
					Object oValue = readFieldValue(key, cursor);

					FieldType t = bson.typeOf(oValue);
					// For each supported type only the first document found causes an update; it
					// sets the new value in every matching document whose field has that BSON
					// type.
					if (!BsonUtils.isUnsupportedType(t))
					{
						// update all documents with this field type at once
						if (!seenTypes.contains(t))
						{
							seenTypes.add(t);

							// The $type test narrows the user's filter to this one type, so
							// documents of other types are left for their own update.
							Document finalQry = new Document("$and", Arrays.asList(finalQuery,
									new Document(key, new Document("$type", t.getMongoTypeId()))));
							Document finalUpd = new Document("$set", new Document(key, newValue));

							var guard = createUpdate(connection, dbname, documentName, finalQry, finalUpd, true, false);
							var dcRequest = new CaptureRequestBuilder()
									.withId(captureId)
									.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
									.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
									.withReadOnly(readOnlyCheck.isReadOnly())
									.withQuery(finalQry).withUpdate(finalUpd)
									.withMulti(true).withUpsert(false).withPipeline(false)
									.build();

							// Each capture is joined on this worker thread, so it completes before
							// the guard for the same update is collected.
							results.add((Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(captureFlags)).join());
							requests.add(dcRequest);
							bulkGuards.add(guard);
						}
						continue;
					}

					var newValType = bson.typeOf(newValue);

					// skip values that already have the destination type or were converted before
					var skip = newValType.equals(t) ||
							conversionsPerformed.contains(oValue);

					if (skip)
					{
						continue;
					}

					// A null result means no conversion exists, and the new value is then written
					// unchanged.
					Object retValue = bson.convertValue(t, oValue, newValType);
					conversionsPerformed.add(oValue);

					Document finalUpd;
					if (retValue != null)
					{
						finalUpd = new Document("$set", new Document(key, retValue));
					}
					// no conversion available, use the new value as is
					else
					{
						finalUpd = new Document("$set", new Document(key, newValue));
					}
					// Filtering on the exact old value updates every matching document holding
					// that value with one update.
					Document finalQry = new Document("$and", Arrays.asList(finalQuery, new Document(key, oValue)));

					var guard = createUpdate(connection, dbname, documentName, finalQry, finalUpd, true, false);
					var dcRequest = new CaptureRequestBuilder()
							.withId(captureId)
							.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
							.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
							.withQuery(finalQry).withUpdate(finalUpd)
							.withMulti(true).withReadOnly(isReadOnly())
							.withUpsert(false).withPipeline(false)
							.build();

					results.add((Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(captureFlags)).join());
					requests.add(dcRequest);
					bulkGuards.add(guard);
				}

				// The requests and results lists were appended in step, so their positions match
				// for the subscriber that reports each update.
				BaseTask task1 = createBulkEditTask(listener, caption, key, docCount, bulkGuards);
				var subscriber = new UpdateResultSubscriber(
						this, listener, docCount, task1, requests, results);
				// The collected guards are published as a stream, and the subscriber receives each
				// outcome along with the document count.
				TaskRunner
					.toPublisher(bulkGuards)
					.subscribe(subscriber);
			};

			// The thread name identifies the conversion worker in thread dumps and logs.
			NamedThread conversionsThread = new NamedThread(task, "field_conversion_worker");

			conversionsThread.start();
		} else
		{
			// Single-document edits are sent with upsert and multi-document edits without it.
			boolean upsert = !multi;
			Document update = new Document("$set", new Document(key, newValue));
			var guard = createUpdate(connection, dbname, documentName, query, update, multi, upsert);
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
					.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.withQuery(query).withUpdate(update)
					.withMulti(multi).withUpsert(false).withPipeline(false)
					.withFieldType(fieldType)
					.build();

			// The same capture-then-update sequence as the other single writes; the capture
			// request also records the field type.
			AsyncTask.runAsync(() -> {
				var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(captureFlags)));
				var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
				if (!guardTask.hasError())
				{
					captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
				}
				return guardTask;
			}).handle((done, ex) -> {
				if (ex != null)
				{
					errorHandler.setError(ex);
				} else if (done.hasError())
				{
					errorHandler.setError(done.getError());
				} else
				{
					errorHandler.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(errorHandler);
				return null;
			});
		}
		return true;
	}

	/**
	 * The reporting task gets the multi flag and the key, so the view can tell a single-field
	 * change from a change to many documents.
	 */
	private BaseTask createEditTask(DocsViewListener listener, DocumentField field,
			String caption, String key, boolean multi)
	{
		BaseTask errorHandler;
		errorHandler = new ValueUpdateTask(this, listener, caption, multi, key, field);
		return errorHandler;
	}

	// ................................................................................................................

	private BaseTask createBulkEditTask(
			DocsViewListener listener, String caption,
			String key, int updatesCount,
			List bulkUpdGuards)
	{
		BaseTask errorHandler3;

		// Only the listener, caption and key are passed on to ValueUpdatedJob.
		errorHandler3 = new ValueUpdatedJob(this, listener, caption, key);
		return errorHandler3;
	}

	// ................................................................................................................

	/**
	 * Reads the next document from the cursor and returns the value at the given dotted path.
	 */
	private Object readFieldValue(String key, MongoCursor cursor)
	{
		// For key "a.b" and a document {a: {b: 5}} the result is 5. A missing segment gives null,
		// and a non-document value in the middle of the path throws ClassCastException.
		Object curo = cursor.next();
		for (String part : key.split("\\."))
		{
			Document cur = (Document) curo;
			curo = cur.get(part);
			if (curo == null)
			{
				break;
			}
		}
		return curo;
	}

	// ................................................................................................................

	final MongoCollection getCollection3(Connection3 connection, String dbName, String collectionName)
	{
		// Raw collection of the named database, shared by the update helpers and the task classes.
		return connection.getDatabase(dbName).getCollection(collectionName);
	}

	// ................................................................................................................

	/**
	 * Update task in background: rename all keys of with given 'key' to 'newName'
	 */
	public boolean renameFieldWithQuery(
			Connection3 connection, final String dbname, final String documentName,
			final DocsViewListener listener,
			final DocumentField field, final String selectorString,
			final String newName, final SearchScope scope,
			final CaptureFlags flags)
	{
		// Returns false when nothing was started; rename errors after the start are reported by
		// RenameKeyTask.
		final String errorTitle = "Rename Field";
		DocumentField parent = field.getParent();
		// Only fields whose direct parent is an object can be renamed by $rename.
		if (!(parent instanceof ObjectField))
		{
			listener.reportError(errorTitle, new Exception("Field has no Object parent"));
			return false;
		}

		// no id in the root document?
		if (parent.getIdentifier() == null)
		{
			listener.reportError(errorTitle, new Exception("_id field is currently excluded."));
			return false;
		}
		// Checked before the path is built, because array members are handed to updateFieldName
		// instead.
		boolean isArrayKey = (field.getEnclosingArray() != null);

		String parentPath = field.getParentPath();
		// Parent path "a.b" and new name "c" give "a.b.c"; a top-level field becomes just "c".
		String newPath = parentPath.isEmpty()
				? newName
				: (parentPath + "." + newName);

		// no change?
		if (field.getName()
			.equals(newName))
		{
			return false;
		}

		/*
		 * Fields inside arrays are only renamed in the current document.
		 */
		if (isArrayKey)
		{
			// Array members are renamed only in the current document, whatever the requested
			// scope, and without the capture flags.
			return updateFieldName(connection, dbname, documentName, listener, field, newName);
		}

		// ================================================================================================================

		Document q;
		boolean multi;

		// The current-document scope filters by the parent's _id and writes one document.
		if (scope == SearchScope.CURRENT_DOCUMENT)
		{
			Object docId = parent.valueWith(new BsonUtils());
			q = new Document("_id", docId);
			multi = false;
		} else
		{
			// Documents must contain the key, and the parent path must not be an array of
			// elements, because MongoDB's $rename cannot work through arrays.
			Document hasKeyFilter = new Document(field.getPath(), new Document("$exists", 1));
			Document notArrayFilter = buildNotArrayQuery(parentPath);
			if (scope == SearchScope.RESULT_SET)
			{
				try
				{
					q = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(selectorString, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(errorTitle, "Current query is invalid:\n" + selectorString, ex);
					return false;
				}
				// The user's query, the key test and the array exclusion must all hold.
				q = new Document("$and", Arrays.asList(q, hasKeyFilter, notArrayFilter));
			} else
			{
				q = new Document("$and", Arrays.asList(hasKeyFilter, notArrayFilter));
			}
			multi = true;
		}

		// ================================================================================================================

		Document u = new Document("$rename", new Document(field.getPath(), newPath));
		// Update and post tasks back to the caller in the UI thread
		boolean writeDocuments = !multi;
		// RenameFieldUpdateTask performs the $rename in the background, and RenameKeyTask reports
		// the new path and name to the view.
		TaskRunner.startThread(new RenameFieldUpdateTask(this, connection, dbname, documentName, q, u, multi, flags,
				writeDocuments), listener, new RenameKeyTask(this, listener, errorTitle, multi, newPath, field, newName));
		return true;
	}

	// ................................................................................................................

	public String addField(
			Connection3 connection, final String dbname,
			final String documentName, final DocsViewListener listener,
			final ObjectField parent, final String query,
			final FieldType newFieldType, final String newKey,
			final Object newValue, final SearchScope scope)
	{
		// Returns the new field's path when the write was started and null on any early failure.
		final String caption = "Add Field";

		// no id in the root document?
		if (parent.getIdentifier() == null)
		{
			listener.reportError(caption, new Exception("_id field is currently excluded."));
			return null;
		}

		// ================================================================================================================
		BsonUtils bson = new BsonUtils();

		Document q;
		boolean multi;

		final Object docId = parent.valueWith(bson);
		// A field added to the document root has an empty parent path, so its new path is just the
		// key.
		final String parentPath = parent instanceof DocumentField2 ? "" : parent.getPath();
		final String newPath = parentPath.isEmpty()
				? newKey
				: (parentPath + "." + newKey);

		if (scope == SearchScope.CURRENT_DOCUMENT)
		{
			multi = false;
			q = new Document("_id", docId);
		} else
		{
			multi = true;

			// Find all documents that do not contain the field and whose parent is an object
			q = buildMissingFieldQuery(parentPath, newKey);

			if (scope == SearchScope.RESULT_SET)
			{
				// parse and add filter from query
				Document innerQuery;
				try
				{
					innerQuery = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(query, false));
				} catch (ParseException2 ex)
				{
					listener.showErrorMessage(caption,
							"Current query is invalid:\n" + query, ex);
					return null;
				}
				// putAll merges the user's query keys into the top level of the filter, so a user
				// key with the same name as one already there, such as "$and", replaces it.
				q.putAll(innerQuery);
			}
		}

		// ================================================================================================================

		Document u = new Document("$set", new Document(newPath, newValue));

		// ----------------------------------------------------------------- Single Doc

		if (!multi) // only the current document matches the query
		{
			// The document-field to add is created in the viewer model
			DocumentField addedField = createField(newKey, newFieldType, newValue);

			// Update and post tasks back to the caller in the UI thread
			var guard = createPathUpdate(connection, dbname, documentName, q, u, newPath, ALWAYS_TRUE);
			AddKeyTask addKeyTask = new AddKeyTask(this, listener, caption, parent, addedField);
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
					.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.withQuery(q).withUpdate(u)
					.withMulti(false).withUpsert(false).withPipeline(false)
					.build();

			AsyncTask.runAsync(() -> {
				var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.empty()));
				var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
				if (!guardTask.hasError())
				{
					captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
				}
				return guardTask;
			}).handle((done, ex) -> {
				if (ex != null)
				{
					addKeyTask.setError(ex);
				} else if (done.hasError())
				{
					addKeyTask.setError(done.getError());
				} else
				{
					addKeyTask.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(addKeyTask);
				return null;
			});
		} else
		/* ---------------------------------------------------------------- Multiple Docs */
		{
			// Update and post tasks back to the caller
			var guard = createUpdate(connection, dbname, documentName, q, u, multi, false);
			// For many documents only the new path is reported, since there is no single model
			// node to insert.
			TypeRegistryBase addFieldsTask = new TypeRegistryBase(this, listener, caption, newPath);
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
					.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.withQuery(q).withUpdate(u)
					.withMulti(multi).withUpsert(false).withPipeline(false)
					.build();

			AsyncTask.runAsync(() -> {
				var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.empty()));
				var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
				if (!guardTask.hasError())
				{
					captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
				}
				return guardTask;
			}).handle((done, ex) -> {
				if (ex != null)
				{
					addFieldsTask.setError(ex);
				} else if (done.hasError())
				{
					addFieldsTask.setError(done.getError());
				} else
				{
					addFieldsTask.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(addFieldsTask);
				return null;
			});
		}
		// The path is returned as soon as the write is started, before the outcome is known.
		return newPath;
	}

	// ................................................................................................................

	/**
	 * Remove a field from the current document or from all documents matching a query.
	 */
	public boolean removeField(Connection3 connection, final String dbname,
			final String documentName, final DocsViewListener listener,
			final DocumentField field, final String qjson,
			final int limit, final int offset,
			final CaptureFlags flags)
	{
		String errorTitle = "Remove Field";

		// $unset on a path under an array element would not address the shown field, so only
		// fields with an object parent can be removed.
		if (!(field.getParent() instanceof ObjectField))
		{
			listener.reportError(errorTitle,
					new Exception("Removed field has no object parent"));
			return false;
		}
		// A null query means the current document only; any non-null query, including the empty
		// string, makes the removal multi-document.
		boolean multi = (qjson != null);
		Document q;

		if (qjson == null)
		{
			// no id in the root document?
			if (field.getIdentifier() == null)
			{
				listener.reportError(errorTitle,
						new Exception("_id field is currently excluded."));
				return false;
			}

			Object docId = field.valueWith(new BsonUtils());
			q = new Document("_id", docId);
		} else
		{
			// An empty query becomes "{}", which matches every document in the collection.
			String selector = (qjson.isEmpty()) ? "{}" : qjson;
			try
			{
				q = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(selector, false));
			} catch (Exception ex)
			{
				listener.showErrorMessage(errorTitle, "error parsing query",
						ex);
				return false;
			}
		}

		// $unset ignores the value given, so the empty string is only a placeholder.
		Document u = new Document("$unset", new Document(field.getPath(), ""));

		// Update and post tasks back to the caller in the UI thread
		final RemoveDocumentTask task2 = new RemoveDocumentTask(this, listener, errorTitle, multi, field);
		// db job
		final ReadOnlyGuard task1 = createUpdateWithRange(connection, dbname, documentName, q, u, multi, true, limit, offset);
		// The removed field's type is captured along with the update.
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(documentName).withDatabaseName(dbname)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldRemove)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withFieldType(field.getFieldType())
				.withMulti(multi).withUpsert(false).withPipeline(false)
				.build();

		AsyncTask.runAsync(() -> {
			var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)));
			var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(task1));
			if (!guardTask.hasError())
			{
				captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
			}
			return guardTask;
		}).handle((done, ex) -> {
			if (ex != null)
			{
				task2.setError(ex);
			} else if (done.hasError())
			{
				task2.setError(done.getError());
			} else
			{
				task2.setProcessedCount(done.getTask().getProcessedCount());
			}
			listener.asyncExecOnUiThread(task2);
			return null;
		});
		return true;
	}

	// ................................................................................................................

	public CompletableFuture deleteDocumentsByIds(Connection3 connection, String dbname, String collectionName,
			final LinkedHashSet rootDocs,
			final LinkedHashMap selection)
	{
		List ids = new ArrayList<>();

		BsonUtils bson = new BsonUtils();
		// Documents whose id resolves to null are skipped rather than matched by a null _id.
		for (DocumentField2 df : (LinkedHashSet<DocumentField2>) rootDocs)
		{
			Object id = df.valueWith(bson);
			if (id == null)
			{
				continue;
			}

			ids.add(id);
		}
		// An empty id list passes a null filter on to DeleteDocumentsTask.
		Document q = ids.isEmpty()
				? null
				: (new Document("_id", new Document("$in", ids)));
		Logger.debug(q);

		return TaskRunner.deleteAsync(new DeleteDocumentsTask(this, connection, dbname, collectionName, q));
	}

	// ................................................................................................................

	public CompletableFuture deleteManyDocuments(Connection3 connection, String dbname, String collectionName, Document q)
	{
		// The caller's filter is used unchanged.
		return TaskRunner.deleteAsync(new DeleteDocumentsTask(this, connection, dbname, collectionName, q));
	}

	// ................................................................................................................

	/**
	 * Runs an update asynchronously. With useAggr the update is read as an
	 * aggregation pipeline from the "updatePipe" array of u.
	 *
	 * @return future of the update result
	 */
	public CompletableFuture updateDocumentsAsync(final Connection3 connection, final String dbName, final String colName,
			final Document q, final Document u, final boolean useAggr, final boolean upsert, final boolean multi)
	{
		// supplyAsync without an executor runs on the common ForkJoinPool, not on the
		// application's thread pools.
		CompletableFuture f = CompletableFuture.supplyAsync(() -> {
			MongoCollection coll = getCollection3(connection, dbName, colName);
			if (!useAggr)
			{
				return updateDocument(coll, multi, upsert, q, u);
			}
			List pipeline;
			try
			{
				// The pipeline must be a list of Documents under "updatePipe". A value of another
				// shape is reported as IllegalStateException.
				pipeline = u.getList("updatePipe", Document.class);
			} catch (Exception ex)
			{
				throw new IllegalStateException("Need an array with valid aggregation stages.");
			}
			return updateWithPipeline(coll, multi, upsert, q, pipeline);
		});

		return f;
	}

	// ................................................................................................................

	public void updateDocuments(final Connection3 connection, final String dbname, final String documentName,
			final String selectField, final String updateField, final boolean aggregate,
			final boolean upsert, final boolean multiUpdate, final AppWindow context,
			final Function taskRunning, final BiConsumer taskCompleted)
			throws ParseException2
	{
		// Both JSON texts are parsed on the calling thread, so invalid input throws before a task
		// starts.
		final Document q = JsonDocuments.parseJson(selectField); // throws if invalid
		final Document u = JsonDocuments.parseJsonFlagged(updateField, ALWAYS_TRUE); // throws if invalid

		Logger.debug("update: q=" + q + " u=" + u + " usePipe=" + aggregate + " upsert=" + upsert + " multi=" + multiUpdate);
		// If either parse gives null, the method returns without starting a task or calling either
		// callback.
		if (q != null && u != null)
		{
			// GuardedDialogUpdate runs the update with the chosen pipeline, upsert and multi
			// flags. UpdateDocumentsTask passes the outcome to the running and completed
			// callbacks.
			TaskRunner.startThread(new GuardedDialogUpdate(this, connection, dbname, documentName, aggregate, multiUpdate,
					upsert, q, u), context, new UpdateDocumentsTask(this, taskCompleted, taskRunning));
			return;
		}
	}

	// ................................................................................................................

	/**
	 * Collect the data within the field, formatted as specified by selector
	 */
	public String copyFieldAs(DocumentField field, final ValueDisplayMode copyElement)
	{
		// A null field gives null, which is also the result when formatting throws.
		if (field == null)
		{
			return null;
		}
		String res;

		BsonUtils bson = new BsonUtils();
		try
		{
			// Plain text value, JSON value, JSON with the full path name, or the escaped dotted
			// path. Unknown modes fall back to JSON with the full path.
			switch (copyElement)
			{
				case VALUE_AS_TEXT:
					res = bson.formatNodeValue(field);
					break;
				case VALUE:
					res = bson.getDefaultConverter()
						.convertWith(field, OutputMode.FIELD_VALUE_ONLY).text;
					break;
				case FIELD:
					res = bson.getDefaultConverter()
						.convertWith(field, OutputMode.FIELD_WITH_FULL_PATHNAME).text;
					break;
				case FIELD_PATH:
					res = StringEscaper.TextEscaper.escape(field.getPath());
					break;
				default:
					Logger.warn("Unhandled copy format {0}, default to JSON with full path", copyElement);
					res = bson.getDefaultConverter()
						.convertWith(field, OutputMode.FIELD_WITH_FULL_PATHNAME).text;
					break;
			}
			return res;
		} catch (Exception e)
		{
			Logger.error("Failed to serialize to clipboard from tree: " + e.getMessage());
			return null;
		}
	}

	// ................................................................................................................

	/**
	 * Serializes the selected documents, fields and array elements to JSON text.
	 */
	public String selectionToJson(List selection)
	{
		LinkedHashSet ids = new LinkedHashSet<>();
		LinkedHashMap elements = new LinkedHashMap<>();
		BsonUtils bson = new BsonUtils();
		// Whole documents go into ids; partial selections are grouped per document into elements,
		// with fields and array indices.
		collectSelection(selection, ids, elements, null);
		try
		{
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			// Whole documents are separated by a newline, while fields and array elements are
			// separated by ",\n". Because first is shared, one document followed by one field
			// gives "doc,\nfield".
			for (DocumentField2 doc : (LinkedHashSet<DocumentField2>) ids)
			{
				EncodedResult result = bson.getDefaultConverter().convert(doc);
				if (!first)
				{
					builder.append('\n');
				}
				builder.append(result.text);
				first = false;
			}
			for (DocumentField2 doc : (Set<DocumentField2>) elements.keySet())
			{
				Pair pair = (Pair) elements.get(doc);
				for (DocumentField field : (List<DocumentField>) pair.getFirst())
				{
					EncodedResult result = bson.getDefaultConverter().convert(field);
					if (!first)
					{
						builder.append(",\n");
					}
					builder.append(result.text);
					first = false;
				}
				for (ArrayField array : (Set<ArrayField>) ((Map) pair.getSecond()).keySet())
				{
					for (Integer index : (List<Integer>) ((Map) pair.getSecond()).get(array))
					{
						int position = index;
						// Array elements are looked up again by position in the model and
						// serialized one by one, in the order their indices were collected.
						EncodedResult result = bson.getDefaultConverter().convert(array.getAt(position));
						if (!first)
						{
							builder.append(",\n");
						}
						builder.append(result.text);
						first = false;
					}
				}
			}
			return builder.toString();
		} catch (Exception e)
		{
			Logger.error("Failed to serialize selected items to clipboard: " + e.getMessage());
			return null;
		}
	}

	// ................................................................................................................

	/**
	 * Removes the given array elements and unsets the given fields of one document.
	 */
	private int removeFieldsAndElements(MongoCollection collection, Object id, Map arrayElements, List fields,
			Connection3 connection)
	{
		// Array elements are removed before fields are unset. Any array where nothing was modified
		// throws, and the fields are then left unchanged.
		for (ArrayField array : (Set<ArrayField>) arrayElements.keySet())
		{
			List indices = (List) arrayElements.get(array);
			if (indices != null && removeArrayElements(collection, id, array, indices, connection) < 1L)
			{
				throw new IllegalStateException("Could not remove array elements");
			}
		}
		// With no fields to unset, the array step alone counts as a success.
		if (fields.isEmpty())
		{
			return 1;
		}
		// All selected fields are unset in one update, so they are removed from the document
		// together.
		Document unsetFields = new Document();
		for (DocumentField field : (List<DocumentField>) fields)
		{
			unsetFields.put(field.getPath(), "");
		}
		Document u = new Document("$unset", unsetFields);
		Document q = new Document("_id", id);
		Logger.debug(q);
		Logger.debug(u);
		boolean multi = false;
		boolean upsert = false;
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collection.getNamespace().getCollectionName())
				.withDatabaseName(collection.getNamespace().getDatabaseName())
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldRemove)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withMulti(multi).withUpsert(upsert).withPipeline(false)
				.build();
		// The capture completes before the update is sent, and it is reported only when the update
		// modified the document.
		Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.empty()).join();
		UpdateResult result = updateDocument(collection, multi, upsert, q, u);
		Logger.debug(result.toString());
		// When nothing was modified an exception is thrown, so the caller sees a failure and the
		// capture is not reported.
		if (result.getModifiedCount() < 1L)
		{
			throw new IllegalStateException("Could not remove fields");
		}
		captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		return 1;
	}

	// ................................................................................................................

	/**
	 * Removes the elements at the given indices from an array of one document.
	 *
	 * @return number of modified documents
	 */
	private long removeArrayElements(MongoCollection collection, Object id, ArrayField array, List indices,
			Connection3 connection)
	{
		// Sorts the caller's index list in place.
		Collections.sort(indices);
		List segments = array.getPathSegments();
		Document q = new Document("_id", id);
		// The array is read from the stored document, changed locally and written back whole with
		// $set, because $pull cannot remove elements by position.
		Document doc = (Document) collection.find(q).first();
		if (doc == null)
		{
			throw new IllegalArgumentException("Could not find document with id '" + id + "'");
		}
		Object value = BsonUtils.getPath(doc, segments);
		if (!(value instanceof List))
		{
			throw new IllegalArgumentException("Could not find array in document with id '" + id + "'");
		}
		List elements = (List) value;
		// remove from the end, so that the remaining indices stay valid
		for (int i = indices.size() - 1; i >= 0; i--)
		{
			// The intValue call selects List.remove(int) by index rather than remove(Object). For
			// indices [1, 3] on [a, b, c, d], index 3 is removed first, giving [a, b, c], then
			// index 1, giving [a, c].
			elements.remove(((Integer) indices.get(i)).intValue());
		}
		Document u = new Document("$set", new Document(array.getPath(), elements));
		Logger.debug(q);
		Logger.debug(u);
		boolean multi = false;
		boolean upsert = false;
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collection.getNamespace().getCollectionName())
				.withDatabaseName(collection.getNamespace().getDatabaseName())
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withMulti(multi).withUpsert(upsert).withPipeline(false)
				.build();
		Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.empty()).join();
		UpdateResult result = updateDocument(collection, multi, upsert, q, u);
		captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		// The modified count tells removeFieldsAndElements whether the array changed.
		return result.getModifiedCount();
	}

	// ................................................................................................................

	public boolean addArrayElement(Connection3 connection, String dbName, String collName, DocsViewListener listener,
			ArrayField array, FieldType type, Object value, CaptureFlags flags)
	{
		String caption = "Failed to add element";
		if (array.getIdentifier() == null)
		{
			listener.reportError(caption, new Exception("_id field is currently excluded."));
			return false;
		}
		Object docId = array.valueWith(new BsonUtils());
		Document q = new Document("_id", docId);
		// $push appends the value to the end of the array at this path.
		Document u = new Document("$push", new Document(array.getPath(), value));
		// The model element has an empty name; AddElementJob adds it to the array after the write.
		DocumentField element = createField("", type, value);
		AddElementJob task = new AddElementJob(this, listener, caption, array, element);
		boolean multi = false;
		// Single-document write with upsert passed as true.
		var guard = createUpdate(connection, dbName, collName, q, u, multi, true);
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.ArrayFieldInsert)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withMulti(multi).withUpsert(false).withPipeline(false)
				.build();

		AsyncTask.runAsync(() -> {
			var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)));
			var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
			if (!guardTask.hasError())
			{
				captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
			}
			return guardTask;
		}).handle((done, ex) -> {
			if (ex != null)
			{
				task.setError(ex);
			} else if (done.hasError())
			{
				task.setError(done.getError());
			} else
			{
				task.setProcessedCount(done.getTask().getProcessedCount());
			}
			listener.asyncExecOnUiThread(task);
			return null;
		});
		return true;
	}

	// ................................................................................................................

	/**
	 * Removes the first or last element of an array with $pop.
	 */
	public boolean popArrayElement(Connection3 connection, String dbName, String collName, DocsViewListener listener,
			ArrayField array, boolean last, String index, CaptureFlags flags)
	{
		String caption = "Failed to remove element";
		if (array.getIdentifier() == null)
		{
			listener.reportError(caption, new Exception("_id field is currently excluded."));
			return false;
		}
		Object docId = array.valueWith(new BsonUtils());
		Document q = new Document("_id", docId);
		// With MongoDB $pop, 1 removes the last element and -1 removes the first.
		Document u = new Document("$pop", new Document(array.getPath(), last ? 1 : -1));
		RemoveElementTask task = new RemoveElementTask(this, listener, caption, last, array);
		boolean multi = false;
		var guard = createUpdate(connection, dbName, collName, q, u, multi, true);
		// A non-numeric index throws NumberFormatException to the caller before anything is
		// written.
		int position = Integer.parseInt(index);
		// The element is read synchronously before the pop, so its value and position can be
		// recorded in the capture request.
		RemovedElement removed = fetchArrayElement(connection, dbName, collName, array, position, q);
		IndexedValue removedValue = new IndexedValue(removed.getValue(), position);
		var dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.ArrayFieldRemove)
				.withReadOnly(readOnlyCheck.isReadOnly())
				.withQuery(q).withIndexRef(removedValue).withUpdate(u)
				.withMulti(multi).withUpsert(false).withPipeline(false)
				.build();
		// When the element could not be read, the pop still runs but without data capture.
		if (removed.isEmpty())
		{
			// the element could not be read, so nothing is captured
			TaskRunner.updateAsync(guard).thenAccept(result -> {
				final UpdateOutcome done = (UpdateOutcome) result;
				if (done.hasError())
				{
					task.setError(done.getError());
				} else
				{
					task.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(task);
			});
		} else
		{
			AsyncTask.runAsync(() -> {
				var captureRequest = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)));
				var guardTask = (UpdateOutcome) AsyncTask.await(TaskRunner.updateAsync(guard));
				if (!guardTask.hasError())
				{
					captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, guardTask.getUpdateResult()));
				}
				return guardTask;
			}).handle((done, ex) -> {
				if (ex != null)
				{
					task.setError(ex);
				} else if (done.hasError())
				{
					task.setError(done.getError());
				} else
				{
					task.setProcessedCount(done.getTask().getProcessedCount());
				}
				listener.asyncExecOnUiThread(task);
				return null;
			});
		}
		return true;
	}

	// ................................................................................................................

	private RemovedElement fetchArrayElement(Connection3 connection, String dbName, String collName, ArrayField array,
			int index, Document q)
	{
		try
		{
			// A missing document, a non-list value or an index out of range all end up here, are
			// logged, and give an empty result.
			Object value = ((List) BsonUtils.getPath((Document) getCollection3(connection, dbName, collName).find(q).first(),
					array.getPathSegments())).get(index);
			return new RemovedElement(value);
		} catch (Exception e)
		{
			Logger.error(e);
			return RemovedElement.empty();
		}
	}

	// ................................................................................................................

	public boolean removeArrayElement(Connection3 connection, String dbName, String collName, DocsViewListener listener,
			ArrayField array, String index, CaptureFlags flags)
	{
		String caption = "Failed to remove element";
		if (array.getIdentifier() == null)
		{
			String errorMessage = "_id field is currently excluded.";
			listener.reportError(caption, new Exception(errorMessage));
			Logger.debug("removeElement: " + errorMessage + ": " + array.getPath());
			return false;
		}
		// RemoveElementDbTask gets the document id, the array path segments and the index, and
		// runs off the UI thread; SetElementTask reports the result for the array.
		Object docId = array.valueWith(new BsonUtils());
		SetElementTask task = new SetElementTask(this, listener, caption, index, array);
		List segments = array.getPathSegments();
		TaskRunner.startThread(new RemoveElementDbTask(this, connection, dbName, collName, docId, segments, index, array,
				flags), listener, task);
		return true;
	}

	// ................................................................................................................

	/**
	 * Parses the edited JSON and stores it as a new version of the original document in a background task.
	 */
	public boolean updateFromJson(Connection3 connection, String dbName, String collName, DocsViewListener listener,
			DocumentField2 original, String json, Document document, BaseTask callback, DocumentField2[] result,
			CaptureFlags flags)
			throws ParseException2
	{
		// The edited JSON is parsed on the calling thread, so a syntax error throws before any
		// task starts.
		DocumentField2 edited = new ExtendedJsonParser().parseDocument(json, false, true, true);
		edited.setIdFieldName("_id");
		// Messages from the background work are shown as info dialogs through the listener.
		BiConsumer messageCallback = (BiConsumer<String, String>) listener::showInfoDialog;
		// JsonUpdateRefreshJob receives the original, the edited version, the raw document and the
		// result array for the background work. The caller's callback runs when it finishes.
		TaskRunner.startThread(new JsonUpdateRefreshJob(this, connection, dbName, collName, original, edited,
				messageCallback, flags, document, result), listener, callback);
		return true;
	}

	// ................................................................................................................

	/**
	 * Writes the differences between the original and the edited document. If the _id
	 * was changed, the document is replaced as a whole.
	 *
	 * @return number of modified documents
	 */
	public long applyJsonUpdate(Connection3 connection, String dbName, String collName, DocumentField2 original,
			DocumentField2 edited, BiConsumer messageCallback, CaptureFlags flags)
	{
		BsonUtils bson = new BsonUtils();
		// Both ids are resolved up front. A differing edited _id selects the insert-and-delete
		// path below.
		Object originalId = original.resolve(bson);
		Object editedId = edited.resolve(bson);
		if (original.getIdentifier() == null)
		{
			Logger.debug("updateFromJson: No document id");
			messageCallback.accept("Couldn't store document", "_id field is currently excluded.");
			return 0L;
		}
		// One invalid key anywhere in the edited document stops the whole update with a message.
		for (DocumentField field : (List<DocumentField>) edited.getAllFields())
		{
			String name = field.getName();
			if (!isValidFieldName(name))
			{
				messageCallback.accept("Updating Document", "Invalid field name: " + name);
				return 0L;
			}
		}
		// A changed _id cannot be expressed as $set, so the edited document is inserted and the
		// original, matched by its old _id, is deleted.
		boolean idChanged = editedId != null && !editedId.equals(originalId);
		Document update;
		if (idChanged)
		{
			update = DocumentConverter.toDocument(edited);
		} else
		{
			// When the edited JSON omits _id, the original one is copied in, so the comparison
			// does not treat _id as removed.
			if (!edited.hasField("_id"))
			{
				DocumentField idField = original.getIdField();
				edited.add(new DocumentField("_id", idField.getFieldType(), idField.getValue()));
				edited.setIdFieldName("_id");
			}
			// No differences means no write and a result of 0. The loops below read the diff state
			// each field has after the comparison.
			if (!new DocumentDiffer(true).compare(original, edited))
			{
				Logger.info("updateFromJson: No changes found");
				return 0L;
			}
			// Fields present only on the original side are unset by their full path.
			Document unset = new Document();
			for (DocumentField field : (List<DocumentField>) original.getAllFields())
			{
				if (field.getDiffState() == DiffState.SOURCE_ONLY_SOURCE_SIDE)
				{
					unset.append(field.getPath(), "");
				}
			}
			Document set = new Document();
			// Fields present only on the edited side, or different from the original, are set to
			// their raw BSON value. If the differ marks b as original-only, c as edited-only and a
			// as changed, the result is {$unset: {b: ""}, $set: {a: ..., c: ...}}.
			for (DocumentField field : (List<DocumentField>) edited.getAllFields())
			{
				if (field.getDiffState() == DiffState.TARGET_ONLY_TARGET_SIDE)
				{
					set.append(field.getPath(), bson.getRawValue(field));
					continue;
				}
				if (field.getDiffState() != DiffState.IDENTICAL)
				{
					if (field.getFieldType() == FieldType.ARRAY)
					{
						set.append(field.getPath(), bson.getRawValue(field));
						continue;
					}
					if (field.getFieldType() == FieldType.OBJECT)
					{
						set.append(field.getPath(), bson.getRawValue(field));
						continue;
					}
					set.append(field.getPath(), bson.getRawValue(field));
				}
			}
			update = new Document();
			if (unset.size() > 0)
			{
				update.append("$unset", unset);
			}
			if (set.size() > 0)
			{
				update.append("$set", set);
			}
			// An update with neither operator would be rejected by the server, so it is stopped
			// here.
			if (update.size() == 0)
			{
				Logger.error("updateFromJson: Update document is empty");
				return 0L;
			}
		}
		// The filter always uses the original _id, so the delete or update affects the stored
		// version.
		Document q = new Document("_id", originalId);
		MongoCollection collection = getCollection3(connection, dbName, collName);
		UpdateResult result;
		if (idChanged)
		{
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
					.withEventType(ActionType.Delete).withQuery(q)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.build();
			Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)).join();
			// The new document is inserted before the old one is deleted, so a failed insert, such
			// as a duplicate _id, throws before anything is removed.
			collection.insertOne(update);
			DeleteResult deleted = collection.deleteOne(q);
			// The delete count stands in for both the matched and modified counts, so a successful
			// replacement reports 1.
			result = UpdateResult.acknowledged(deleted.getDeletedCount(), deleted.getDeletedCount(), null);
			captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		} else
		{
			var dcRequest = new CaptureRequestBuilder()
					.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
					.withEventType(ActionType.Update).withUpdateType(UpdateType.Some)
					.withPair(new DocumentPair(original, edited))
					.withQuery(q).withUpdate(update)
					.withReadOnly(readOnlyCheck.isReadOnly())
					.withMulti(false).withUpsert(false).withPipeline(false)
					.build();
			Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)).join();
			// Applies only the computed $set and $unset, leaving unchanged fields untouched.
			result = collection.updateOne(q, update);
			captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		}
		long modifiedCount = result.getModifiedCount();
		// Zero modified documents is reported to the user, but the count is still returned to the
		// caller.
		if (modifiedCount < 1L)
		{
			Logger.error("UpdateFromJson: Unexpected error " + result);
			messageCallback.accept("Updating Document", "Encountered an unexpected error when updating the document.");
		} else
		{
			Logger.debug(result.toString());
		}
		return modifiedCount;
	}

	// ................................................................................................................

	/**
	 * Field names must not contain dots; a leading '$' is only allowed for DBRef keys.
	 */
	private boolean isValidFieldName(String name)
	{
		// "a.b" and "$set" are rejected, while "$ref", "$id", "$db" and plain names such as "name"
		// are accepted. A null name throws.
		List allowed = List.of("$db", "$ref", "$id");
		if (name == null)
		{
			throw new IllegalArgumentException("Field name can not be null");
		}
		if (name.contains("."))
		{
			return false;
		}
		return !name.startsWith("$") || allowed.contains(name);
	}

	// ................................................................................................................

	private ReadOnlyGuard createUpdate(Connection3 connection, String dbName, String collName, Document q, Document u,
			boolean multi, boolean upsert)
	{
		// A limit and offset of 0 mean the update is not restricted to a range.
		return createUpdateWithRange(connection, dbName, collName, q, u, multi, upsert, 0, 0);
	}

	private ReadOnlyGuard createUpdateWithRange(Connection3 connection, String dbName, String collName, Document q,
			Document u, boolean multi, boolean upsert, int limit, int offset)
	{
		Logger.debug("q=" + q.toString());
		Logger.debug("u=" + u.toString());
		// All writes run through a guard object built from the filter and update.
		return new GuardedUpdate(this, connection, dbName, collName, limit, offset, multi, q, u, upsert);
	}

	private ReadOnlyGuard createPathUpdate(Connection3 connection, String dbName, String collName, Document q,
			Document u, String path, boolean upsert)
	{
		Logger.debug("q=" + q.toString());
		Logger.debug("u=" + u.toString());
		// Keeps the affected path with the update for the guard.
		return new GuardedPathUpdate(this, connection, dbName, collName, q, path, u, upsert);
	}

	// ................................................................................................................

	UpdateResult updateDocument(MongoCollection collection, boolean multi, boolean upsert, Document q, Document u)
	{
		// The multi flag selects updateMany or updateOne; upsert applies to both.
		UpdateOptions options = new UpdateOptions().upsert(upsert);
		UpdateResult result;
		if (multi)
		{
			result = collection.updateMany(q, u, options);
		} else
		{
			result = collection.updateOne(q, u, options);
		}
		return result;
	}

	UpdateResult updateWithPipeline(MongoCollection collection, boolean multi, boolean upsert, Document q,
			List pipeline)
	{
		// The same choice as updateDocument, but the update is an aggregation pipeline instead of
		// operator documents.
		UpdateOptions options = new UpdateOptions().upsert(upsert);
		UpdateResult result;
		if (multi)
		{
			result = collection.updateMany(q, pipeline, options);
		} else
		{
			result = collection.updateOne(q, pipeline, options);
		}
		return result;
	}

	// ................................................................................................................

	/**
	 * Matches documents without the given key, whose parent (if any) is an object.
	 */
	private static Document buildMissingFieldQuery(String parentPath, String key)
	{
		// Parent path "a" and key "b" give {$and: [{"a.b": {$exists: 0}}, <object-parent filter
		// for "a">]}. A top-level key gives just {b: {$exists: 0}}.
		String path;
		if (parentPath.isEmpty())
		{
			path = key;
		} else
		{
			path = parentPath + "." + key;
		}
		Document missingFilter = new Document(path, new Document("$exists", 0));
		if (parentPath.isEmpty())
		{
			return missingFilter;
		}
		Document parentFilter = buildObjectParentQuery(parentPath);
		return new Document("$and", Arrays.asList(missingFilter, parentFilter));
	}

	private static Document buildObjectParentQuery(String path)
	{
		if (path.isEmpty())
		{
			return new Document();
		}
		// $type 3 requires an embedded document. MongoDB also matches arrays that contain embedded
		// documents, so the array exclusion is added.
		Document objectFilter = new Document(path, new Document("$type", 3));
		Document notArrayFilter = buildNotArrayQuery(path);
		return new Document("$and", Arrays.asList(objectFilter, notArrayFilter));
	}

	private static Document buildNotArrayQuery(String path)
	{
		// Excludes documents where the path holds an array with elements matching the $elemMatch
		// test.
		return new Document(path,
				new Document("$not", new Document("$elemMatch", new Document("$exists", 1))));
	}

	// ................................................................................................................

	public DocsViewEvent runBackgroundTask(AbstractDbTask task, AppWindow context, Function callbackFactory)
	{
		DocsViewEvent rp = new DocsViewEvent();
		// The callback factory receives the event before submission, so the callback it builds can
		// refer to its own operation.
		TaskRegistry.register(rp, TaskRunner.submitTo(ThreadPools.cachedPool, task, context,
				(BaseTask) callbackFactory.apply(rp)), null);
		return rp;
	}

	/**
	 * The named collection of the connection, read as documents.
	 */
	MongoCollection<Document> getCollection(Connection3 connection, String dbName, String collectionName) {
		// Typed as Document, unlike getCollection3, for callers that need a typed collection.
		return connection.getDatabase(dbName).getCollection(collectionName);
	}

	public boolean cancel(DocsViewEvent rp)
	{
		// Cancels whatever TaskRegistry holds for this event, i.e. the future and any registered
		// cursor or task.
		return TaskRegistry.cancel2(rp);
	}

	public void cancelAll()
	{
		// Works through the shared static registry, so it is not limited to tasks started by this
		// instance.
		TaskRegistry.cancelAll();
	}

	public boolean isReadOnly()
	{
		return readOnlyCheck.isReadOnly();
	}

	// ................................................................................................................

	private static DocumentField createField(String name, FieldType type, Object value)
	{
		// Arrays and objects are created empty and the value is ignored; every other type keeps
		// the value. A pushed list value therefore appears as an empty ArrayField.
		switch (type)
		{
			case ARRAY:
				return new ArrayField(name);
			case OBJECT:
				return new ObjectField(name);
			default:
			{
				DocumentField field = new DocumentField(name, type);
				field.setValue(value);
				return field;
			}
		}
	}

	// ................................................................................................................

	/**
	 * The selection contains elements (fields and/or array items of fields) in two categories:
	 * a) document roots, collected in 'ids'
	 * b) fields and array items of documents that are not selected as a whole. For each such
	 * document root, 'elements' receives the selected fields and the indices of the selected
	 * array items, grouped by array.
	 *
	 * @param selection the selected elements
	 * @param ids       receives the selected document roots
	 * @param elements  receives the fields and array element indices per document root
	 * @param counts    receives the number of documents, fields and partially selected documents, if not null
	 */
	@SuppressWarnings("unchecked")
	public void collectSelection(
			final List selection,
			final LinkedHashSet ids,
			final LinkedHashMap elements,
			SelectionCounts counts)
	{
		// selected fields per document root
		LinkedHashMap<DocumentField2, List<DocumentField>> fieldsWithNoId = new LinkedHashMap<>();

		// Document roots go straight into ids. Any other element is grouped under its root, and
		// elements without a root are dropped.
		for (DocumentField elem : (List<DocumentField>) selection)
		{
			if (elem instanceof DocumentField2)
			{
				ids.add((DocumentField2) elem);
				continue;
			}

			DocumentField2 docRoot = elem.getDocumentRoot();
			if (docRoot != null)
			{
				List<DocumentField> list = fieldsWithNoId.computeIfAbsent(docRoot, k -> new ArrayList<>());
				list.add(elem);
			}
		}

		// Fields of documents that are selected as a whole are dropped
		for (DocumentField2 g : (LinkedHashSet<DocumentField2>) ids)
		{
			// Fields of documents that are selected as a whole are not counted or serialized
			// separately.
			fieldsWithNoId.remove(g);
		}

		int noIdsAfter = 0;
		for (DocumentField2 d : fieldsWithNoId.keySet())
		{
			List<DocumentField> fds = fieldsWithNoId.get(d);
			// Each partially selected document gets its pruned fields and, for each array, the
			// positions of the selected elements.
			Pair prunedUngrouped = pruneAndGroup(fds);
			elements.put(d, prunedUngrouped);
			// The field count adds pruned fields and array positions. Two fields plus three
			// elements of one array count as 5.
			noIdsAfter += ((List) prunedUngrouped.getFirst()).size();
			for (ArrayField p : (Set<ArrayField>) ((Map) prunedUngrouped.getSecond())
				.keySet())
			{
				noIdsAfter += ((List) ((Map) prunedUngrouped.getSecond()).get(p))
					.size();
			}
		}

		// Documents count whole selections, and partial documents count roots with only some parts
		// selected.
		int idAnc = ids.size();
		int prunedDocCount = elements.size();
		if (counts != null)
		{
			counts.documentCount = idAnc;
			counts.fieldCount = noIdsAfter;
			counts.partialDocumentCount = prunedDocCount;
		}
	}

	public static LinkedHashSet toDocumentSet(List<DocumentField> lf)
	{
		// Null fields and fields without a root are skipped; each root appears once, in the order
		// first seen.
		return (LinkedHashSet) lf.stream()
			.filter(Objects::nonNull)
			.map(DocumentField::getDocumentRoot)
			.filter(Objects::nonNull)
			.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private Pair pruneAndGroup(List elements)
	{
		// Prune elements that are ancestors of other selected elements
		List<DocumentField> ungrouped = new ArrayList<>();

		// An element is kept only if it is not an ancestor of another selected element, so
		// selecting "a" and "a.b" keeps only "a.b".
		for (DocumentField d1 : (List<DocumentField>) elements)
		{
			boolean isChild = false;
			for (DocumentField d2 : (List<DocumentField>) elements)
			{
				if (d1.isAncestorOf(d2))
				{
					isChild = true;
					break;
				}
			}
			if (!isChild)
			{
				ungrouped.add(d1);
			}
		}

		// Prune array elements and collect their indices
		int i = 0;
		Map<ArrayField, List<Integer>> grouped = new HashMap<>();
		// Array elements are removed in place, so the index only advances when the current entry
		// stays.
		while (i < ungrouped.size())
		{
			DocumentField fd = ungrouped.get(i);
			if (fd.isArrayIndex())
			{
				// Remove array element and get array index
				ungrouped.remove(i);
				// An array index whose parent is not an ArrayField is dropped without being
				// grouped.
				if (!(fd.getParent() instanceof ArrayField))
				{
					continue;
				}
				List<Integer> positions = grouped.computeIfAbsent((ArrayField) fd.getParent(), k -> new ArrayList<>());
				try
				{
					// The array's entry is created before parsing, so a non-numeric name leaves
					// that array with no added position.
					positions.add(Integer.parseInt(fd.getName()));
				} catch (NumberFormatException ex)
				{ // name is not an index
					continue;
				}
			} else
			{
				++i;
			}
		}

		// The first part holds the remaining fields and the second maps each array to the selected
		// element positions.
		return new Pair(ungrouped, grouped);
	}

	// ................................................................................................................

}
