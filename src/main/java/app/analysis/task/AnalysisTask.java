/*
 * Runs one schema analysis over a MongoDB collection and builds an AnalysisResult tree from the
 * documents it reads. The constructor resolves the connection and seeds the result with the limit
 * and mode. run parses the query and sort JSON, chooses a find or a $sample read according to
 * DocumentSelection, and walks each document without recursion, using pendingNodes as a stack
 * shared by walkDocument and walkArray. The worker thread writes the volatile counters and flags
 * and the progress monitor reads them; cancel may be called from another thread.
 */
package app.analysis.task;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import app.chart.data.AnalysisResult;
import app.chart.data.ArrayNode;
import app.chart.data.UpdateBatcher;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.data.ObjectNode;
import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.datefilter.ParseException2;

/**
 * 
 * An instance of this class is responsible for executing a schema analysis.
 *
 */
public class AnalysisTask implements Runnable {

	// the connection to use
	private final Connection3 connection;

	private final AnalysisResult context;

	/**
	 * Work stack of FilterContext entries, each holding a sub-document or an array together with
	 * its result node. Nested values are pushed to the front and polled from the front, which
	 * gives depth-first order.
	 */
	private final ArrayDeque pendingNodes = new ArrayDeque();

	/**
	 * Nodes whose revision was already incremented for the current document. The set is cleared
	 * per document, so each node's revision rises at most once per document.
	 */
	private final HashSet visitedNodes = new HashSet();

	/**
	 * Total the progress bar works against: the matching count, or the limit when a limit applies
	 * and is smaller.
	 */
	private volatile long rowCount = 0;
	
	private volatile int processedCount = 0;
	
	private final String queryCriteria;

	private final String sortCriteria;

	private final DocumentSelection mode;

	private final long limit;

	private final boolean skipNested;

	private final TaskListener callback;

	private volatile boolean finished = false;

	private final UpdateBatcher resultBuilder;

	/**
	 * Set by cancel from another thread; checked before each document and again in the finally
	 * block of run.
	 */
	private volatile boolean cancelled = false;

	public AnalysisTask(final SchemaSource source, final String queryCriteria, final String sortCriteria, 
			final DocumentSelection mode, final int limit, final boolean skipNested, final TaskListener callback) {

		this.resultBuilder = new UpdateBatcher();

		// if a connection instance is not supplied, fetch the connection from the connection manager using a given connection id.
		// If a valid connection can't be located in either case, an IAE will be thrown.
		this.connection = resolveConnection(source);
		
		this.queryCriteria = queryCriteria;
		this.sortCriteria = sortCriteria;
		this.mode = mode;
		this.limit = limit;
		this.skipNested = skipNested;

		// progress reporter and completion callback
		this.callback = callback;

		// result descriptor.
		this.context = new AnalysisResult(source);
		this.context.setLimit(limit);
		this.context.setMode(mode);
		this.context.setIncludeHidden(skipNested);
	}

	/**
	 * Resolves a connection instance from the given source
	 */
	private Connection3 resolveConnection(final SchemaSource source) {

		Connection3 connectionInstance = null;

		// Prefers a connection object carried by the source; otherwise it connects by id through
		// the application's connection manager. With neither, the constructor fails.
		Optional<Connection3> oc = source.getSource();

		if (oc.isPresent()) {

			// use provided instance
			connectionInstance = oc.get();

		} else {

			Optional<UUID> oid = source.getSourceId();

			if (oid.isPresent()) {

				// load instance from connection manager
				connectionInstance = AppWindow.getInstance().getConnectionManager().connectById(oid.get());

			} else {

				throw new IllegalArgumentException("No valid connection or connection id could be found in 'source'");

			}
		}

		return connectionInstance;
	}

	@Override
	public void run() {

		context.setStartTime(new Date());

		final MongoCollection c =
				connection.getDatabase(context.getSource().getDatabaseName()).getCollection(context.getSource().getCollectionName());

		boolean abort = false;

		final ExtendedJsonParser p = new ExtendedJsonParser();

		// test json query criteria
		final Document query;

		try {
			// A parse failure reports through onError and returns before any document is counted
			// or read.
			query = DocumentConverter.toDocument(p.parseSimple(queryCriteria, false));
			Logger.debug(query.toString());
			// The parsed query is kept as metadata; AnalysisManager.runDocumentationAction later
			// combines it with its $exists filter.
			context.setMetadata(query);
			context.getSource().setUrl(queryCriteria);
		} catch (final ParseException2 e) {
			final String message = sourceLabel() + " : Invalid JSON in query criteria!";
			context.setEndTime(new Date());
			callback.onError(context, message, e);
			return;
		}

		// test json sort criteria
		final Document sort;

		// Random sampling ignores the sort criteria, so they are not parsed in that mode and an
		// empty sort is used.
		if (mode != DocumentSelection.RANDOM_DOCS) {

			try {
				sort = DocumentConverter.toDocument(p.parseSimple(sortCriteria, false));
			} catch (final ParseException2 e) {
				final String message = sourceLabel() + " : Invalid JSON in sort criteria!";
				context.setEndTime(new Date());
				callback.onError(context, message, e);
				return;
			}

		} else {
			sort = new Document();
		}

		Logger.debug(query.toString());

		context.setSummary(sort);
		context.getSource().setNote(sortCriteria);

		// An error is reported only after the finally block below, so the result is complete
		// before onError hands it to another thread.
		String errorMessage = null;
		Throwable error = null;

		try {

			// get the total number of documents in the collection
			context.setElapsedTime(c.countDocuments());


			MongoIterable iterable;

			if (mode == DocumentSelection.RANDOM_DOCS) {


				List pipeline = new ArrayList();

				if (!query.isEmpty()) {
					pipeline.add(new Document("$match", query));
				}

				// $sample comes after the optional $match, so the sample is drawn from matching
				// documents; allowDiskUse lets the server spill large stages to disk.
				pipeline.add(new Document("$sample", new Document("size", Long.valueOf(limit))));

				iterable = AggregateQuery.applyOptions(c.aggregate(pipeline), AggregationOptions.builder()
						.allowDiskUse(Boolean.valueOf(true)).build());

				rowCount = limit;

			} else {

				if (queryCriteria == null && sortCriteria == null) {
					iterable = c.find(query);
				} else {
					iterable = c.find(query).sort(sort);
				}

				// Counts only the documents matching the query, giving the progress total before
				// any limit is applied.
				rowCount = c.countDocuments(query);

				processedCount = 0;
				
				// Skipping the surplus leaves the last documents in sort order. Example: 1000
				// matches with limit 100 skip 900 and read documents 901 to 1000; the difference
				// is cast to int.
				if (mode == DocumentSelection.LAST_DOCS && limit < rowCount) {
					iterable = ((FindIterable) iterable).skip((int) (rowCount - limit));
				}
			}

			// Caps the progress total at the limit. Example: 1000 matches with limit 100 in
			// FIRST_DOCS give rowCount 100.
			if ((mode == DocumentSelection.FIRST_DOCS || mode == DocumentSelection.LAST_DOCS || mode == DocumentSelection.RANDOM_DOCS)
					&& (limit < rowCount)) {
				rowCount = limit;
			}

			final Iterator itd = iterable.iterator();


			Document rootDoc;

			while (itd.hasNext()) {

				rootDoc = (Document) itd.next();

				// Cancellation is checked after a document is fetched but before it is walked or
				// counted.
				if (Thread.currentThread().isInterrupted() || cancelled) {
					abort = true;
					Logger.debug("analysis aborted");
					break;
				}

				// Each top-level document counts as one object occurrence on the root node before
				// its fields are walked.
				context.root.increment(FieldType.OBJECT);

				visitedNodes.clear();

				pendingNodes.add(new FilterContext(this, rootDoc, null, context.root.getObjectStats()));

				// iterative document parser
				while (!pendingNodes.isEmpty()) {

					final FilterContext executionContext = (FilterContext) pendingNodes.pollFirst();

					if (executionContext.clauses != null) {

						// handle arrays
						walkArray(executionContext.clauses, (ArrayNode) executionContext.field);

					} else {

						if (executionContext.filter != null) {

							// handle documents
							walkDocument(executionContext.filter, (ObjectNode) executionContext.field);

						}

					}
				}

				// increment progress counter
				processedCount++;

				// FIRST_DOCS and LAST_DOCS stop after limit documents; RANDOM_DOCS relies on the
				// $sample size instead.
				if ((mode == DocumentSelection.FIRST_DOCS || mode == DocumentSelection.LAST_DOCS) && processedCount >= limit) {
					break;
				}
			}
			
			resultBuilder.flush();


		} catch (final MongoSocketException err) { // connection error

			final String message = sourceLabel() + " : Connection error!";
			Logger.error(err, message);
			context.setEndTime(new Date());
			errorMessage = message;
			error = err;

		} catch (final MongoInterruptedException err) {

			// task interrupted
			abort = true;

		} catch (final MongoException err) { // database error

			final String message = sourceLabel() + " : Database error!";
			Logger.error(err, message);
			context.setEndTime(new Date());
			errorMessage = message;
			error = err;

		} catch (final IllegalStateException err) { // invalid state error

			final String message = sourceLabel() + " : Error!";
			Logger.error(err, message);
			context.setEndTime(new Date());
			errorMessage = message;
			error = err;

		} catch (final Throwable err) {

			final String message = sourceLabel() + " : An error occurred during the analysis!";
			Logger.error(err, message);
			context.setEndTime(new Date());
			errorMessage = message;
			error = err;

		} finally {

			// Always set, even on errors, so the progress monitor stops.
			finished = true;

			// A cancel that arrives after the last document was read still marks the run as
			// aborted.
			if (cancelled) abort = true;

			context.refreshTree();
			context.setEndTime(new Date());
		}

		// An error outranks an abort, so when both occur the listener gets only onError.
		if (error != null) {

			callback.onError(context, errorMessage, error);
			return;

		}

		if (abort) {

			context.refreshTree();
			context.setStrict(true);

			final String message = sourceLabel() + " : The analysis was aborted";
			callback.onMessage(context, message);

		} else {

			callback.onComplete(context);

		}
	}

	/**
	 * Builds a tag such as [sales.orders@dev] from the database, collection and source names;
	 * every error and abort message in run starts with it.
	 */
	private String sourceLabel() {
		return 
			  "[" + 
			  this.context.getSource().getDatabaseName() + 
			  "." + 
			  this.context.getSource().getCollectionName() + 
			  "@" + 
			  this.context.getSourceName() + 
			  "]";
	}

	/**
	 * 
	 * @return true if the task has finished, false otherwise
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Process the key value pairs of a document.
	 */
	private void walkDocument(final Document filterObject, final ObjectNode parentNode) {

		Object v;
		ExampleValue lev;
		FieldType type;

		for (final Iterator<String> it = filterObject.keySet().iterator(); it.hasNext();) {

			final String key = it.next();
			v = filterObject.get(key);

			type = DocumentConverter.getFieldType(v);

			final FieldNode childNode = parentNode.childOfType(key, type);

			resultBuilder.add(childNode, v);

			// lev, the child's nearest container, has its revision incremented at most once per
			// document, however many of its fields are seen.
			lev = childNode.getNearestContainer();

			if (!visitedNodes.contains(lev)) {

				lev.incrementRevision();

				visitedNodes.add(lev);
			}

			if (!visitedNodes.contains(childNode)) {

				childNode.incrementRevision();

				visitedNodes.add(childNode);
			}

			// keep parsing
			if (type == FieldType.OBJECT) {

				pendingNodes.push(
									new FilterContext(
											this, 
											(Document) v, 
											null, 
											childNode));

			} else if (type == FieldType.ARRAY) {

				pendingNodes.push(
									new FilterContext(
											this, 
											null, 
											(List) v, 
											childNode));

			}
		}
	}

	/**
	 * Process arrays.
	 */
	private void walkArray(final List clauses, final ArrayNode parentNode) {

		Object v;

		int idx = 0;
		FieldType type;

		// With skipNested each element is recorded on the array node by type alone, and nested
		// documents or arrays are not descended into. Otherwise each element gets its own node for
		// its position.
		for (final Iterator it = clauses.iterator(); it.hasNext();) {

			v = it.next();
			type = DocumentConverter.getFieldType(v);

			// add to analysis

			if (skipNested) {

				// use a single node
				parentNode.recordElement(type);

			} else {

				// use an indexed node
				final FieldNode childNode = parentNode.recordElementAt(type, idx++);
				// idx advances only in this branch and starts at 0 for each array. Example: [{x:
				// 1}, 5] gets element nodes at indexes 0 and 1, and only the document at 0 is
				// pushed for walking.
				resultBuilder.add(childNode, v);

				if (!visitedNodes.contains(childNode)) {

					childNode.incrementRevision();
					// The parent's revision is raised for each element node first seen in a
					// document, so it can rise once per distinct element node.
					childNode.getParent().incrementRevision();

					visitedNodes.add(childNode);
				}

				if (type == FieldType.OBJECT) {

					pendingNodes.push(
										new FilterContext(
												// parent
												this, 
												// filter object
												(Document) v, 
												// clauses array
												null, 
												// parent node
												childNode));

				} else if (type == FieldType.ARRAY) {

					pendingNodes.push(
										new FilterContext(
												// parent task
												this, 
												// filter object
												null, 
												// clauses array
												(List) v, 
												// parent node
												childNode));

				}
			}
		}
	}

	// number of documents to be analyzed.
	public long getRowCount() {
		return rowCount;
	}

	// number of documents processed so far.
	public int getProcessedCount() {
		return processedCount;
	}

	// cancel the analysis
	public void cancel() {
		// Takes effect at the next document in run; a document already being walked is completed
		// first.
		this.cancelled = true;
	}

}
