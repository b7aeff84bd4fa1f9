/*
 * Buffers documents and writes them into one MongoDB collection with unordered bulk writes that
 * run on a three-thread pool. open() must run first: it takes the connection, either the one
 * passed in or one borrowed from the provider and released in close(). It then applies the drop or
 * clear policy and creates the collection. write() converts each field tree, assigns an _id where
 * needed and queues it, handing a full batch to a background task. finish() joins outstanding
 * batches and writes the remainder. Duplicate-key failures on the _id index are resolved per
 * ConflictPolicy, and helper methods copy source indexes onto the target.
 */
package t3.utils.export.sink;


import app.utils.document.DocumentField2;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.MongoUtils;
import app.utils.ConversionException;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;
import app.utils.export.ConflictPolicy;
import app.utils.settings.AppProperties;
import app.eldanex.gui.index.model.IndexDefinition;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.extjson.writers.WriterFactory;
import t3.utils.importexport.ExportException;
import t3.utils.uuid.DocumentConverter;

/**
 * Writes {@link DocumentField2} objects to a collection.
 */
public class DocumentExporterToCollection implements ExportSink {

	/**
	 * Non-null only when no connection was passed in; connect() then borrows a connection from it.
	 */
	private final CachedConnectionProvider connectionProvider;
	/**
	 * Set by connect() only when the connection came from the provider, so close() releases the
	 * provider only for a borrowed connection.
	 */
	private boolean ownsConnection = false;
	private Connection3 targetConnection;

	private final String databaseName;
	private final String collectionName;
	private final ConflictPolicy writeMode;
	private final boolean closeTargetOnClose;

	/**
	 * Assigned in connect(), so clear(), background batches and finish() all need open() to have
	 * run first.
	 */
	private MongoCollection collection = null;
	private IndexChecker progressTracker;

	/**
	 * Unordered means the server still attempts every operation after one fails and reports each
	 * failure with its position in the batch, which handleBulkWriteError uses to find the failed
	 * documents.
	 */
	private static final BulkWriteOptions bulkWriteOptions = new BulkWriteOptions().ordered(false);
	/**
	 * The batch being filled by queueDocument; it is replaced by a fresh list when handed to a
	 * background write, so that task alone holds the old list.
	 */
	private ArrayList pendingDocuments = new ArrayList<Document>();
	/**
	 * Sum of the BSON sizes of the documents in pendingDocuments, reset whenever that list is
	 * flushed.
	 */
	private int pendingBytes = 0;

	private final ThreadPoolExecutor executor;

	/**
	 * Futures of batches submitted by queueDocument; write() removes the finished ones and
	 * finish() joins the rest.
	 */
	private final List<CompletableFuture<Void>> pendingFutures = new ArrayList<>();

	public DocumentExporterToCollection(CachedConnectionProvider connectionProvider,String databaseName, String collectionName, ConflictPolicy writeMode) {
		this(connectionProvider, null, databaseName, collectionName, writeMode, false);
	}

	public DocumentExporterToCollection(Connection3 targetConnection, String databaseName, String collectionName, ConflictPolicy writeMode) {
		this(null, targetConnection, databaseName, collectionName, writeMode, false);
	}

	public DocumentExporterToCollection(Connection3 targetConnection, String databaseName, String collectionName, ConflictPolicy writeMode, boolean closeTargetOnClose) {
		this(null, targetConnection, databaseName, collectionName, writeMode, closeTargetOnClose);
	}

	private DocumentExporterToCollection(CachedConnectionProvider connectionProvider, Connection3 targetConnection, String databaseName, String collectionName, ConflictPolicy writeMode, boolean closeTargetOnClose){
		// The XOR makes supplying both sources, or neither, fail with the given message.
		Validate.isTrue(connectionProvider != null ^ targetConnection != null, "Exactly one of the arguments 'connectionProvider' and 'targetConnection' must be non-null");
		Validate.notNull(databaseName);
		Validate.notNull(collectionName);
		Validate.notNull(writeMode);
		this.connectionProvider = connectionProvider;
		this.targetConnection = targetConnection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.writeMode = writeMode;
		this.executor = createExecutor();
		this.closeTargetOnClose = closeTargetOnClose;
		this.progressTracker = new IndexChecker();
	}

	public IndexChecker getProgressTracker(){
		return this.progressTracker;
	}

	/**
	 * Core and maximum are both 3, and a SynchronousQueue holds no tasks, so a fourth concurrent
	 * batch is rejected and CallerRunsPolicy runs it on the thread calling write(), which blocks
	 * that caller until the batch is written.
	 */
	private ThreadPoolExecutor createExecutor() {
		int threads = 3;
		return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
				new SynchronousQueue<Runnable>(),
				p -> new NamedThread(p, "3T bulk insertion thread"),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	@Override
	public void open() {
		// Reset here because connect() sets it to true only when it borrows from the provider.
		ownsConnection = false;
		try {
			// connect() comes first because createCollection uses targetConnection, which is still
			// null here in the provider case.
			connect();
			createCollection();
		} catch (Exception e) {
			throw new ExportException(e);
		}
	}

	/**
	 * Subclasses can override this to pass their own options, for example clustered index options
	 * from getClusteredIndexOptions.
	 */
	protected void createCollection(){
		applyCollectionOptions(new CreateCollectionOptions());
	}

	protected final void applyCollectionOptions(CreateCollectionOptions options) {
		targetConnection.createCollection2(options, databaseName, collectionName);
	}

	private void connect() {
		try {
			if (targetConnection == null) {
				targetConnection = connectionProvider.getConnection();
				if (targetConnection == null) {
					throw new ConnectionException("Connection not available.");
				}
				ownsConnection = true;
			}

			MongoDatabase database = targetConnection.getDatabase(databaseName);
			
			// Dropping or clearing happens before the write handle is taken below; clearing keeps
			// the collection and its indexes but removes every document, while other policies
			// leave existing data for writeBatch to resolve per clash.
			if(writeMode == ConflictPolicy.DROP_EXISTING_COLLECTION){
				MongoCollection collection = database.getCollection(collectionName);
				collection.drop();
			} else if(writeMode == ConflictPolicy.CLEAR_EXISTING_COLLECTION){
				MongoCollection collection = database.getCollection(collectionName);
				collection.deleteMany(new Document());
			}

			collection = database.getCollection(collectionName);
		} catch (MongoSocketException e){
			throw new ExportException("Connection error to target database!", e);
		} catch (MongoException e){
			throw new ExportException("Target database error!", e);
		} catch (IllegalStateException e){
			throw new ExportException("Connection to target database was closed!", e);
		} catch (ConnectionException e){
			throw new ExportException("Couldn't connect to target!", e);
		} catch (Exception e) {
			Logger.error(e,"An error occurred while connecting to target database");
			throw new ExportException("An error occurred while connecting to target database", e);
		}
	}


	
	/**
	 * Any error that is not a duplicate on the _id index fails the export with the first such
	 * message. Otherwise every failure is an _id clash, and the clashing documents are looked up
	 * by error index in operations, which works because toWriteModels keeps document order.
	 * Example: in a batch of 5 where positions 1 and 3 clash, writeBatch receives those two
	 * documents. Any throwable is wrapped again in ExportException.
	 */
	private void handleBulkWriteError(MongoBulkWriteException e, final List operations, ProgressReporter progress) throws ExportException {
		try {
			Optional<BulkWriteError> first = e.getWriteErrors().stream().filter(err -> !isIdIndexDuplicate(err)).findFirst();
			if (first.isPresent()) {
				throw new ExportException(first.get().getMessage());
			}
			writeBatch(e.getWriteErrors().stream().map(err -> (Document) operations.get(err.getIndex())).collect(Collectors.toList()), progress);
		} catch (Throwable t) {
			throw new ExportException(t);
		}
	}


	private boolean isIdIndexDuplicate(BulkWriteError e){
		// 11000 is the server's duplicate-key code; other codes are never treated as _id clashes.
		if (e.getCode() != 11000){//error code differs for different types of errors
			return false;
		}
		try {
			String indexName = extractIndexName(e.getMessage());
			return  ("_id_").equals(indexName);
		} catch (Exception ex){
			Logger.debug(ex);
			// An unparseable message is treated as an _id duplicate, so the document goes through
			// the conflict policy instead of failing the export.
			return true;
		}
	}

	/**
	 * The optional first group takes a namespace prefix such as "db.coll.$" and group 2 the name
	 * before " dup key:". Example: "E11000 duplicate key error collection: db.coll index: _id_ dup
	 * key: { _id: 1 }" gives "_id_". A message that does not match throws
	 * IllegalArgumentException.
	 */
	static String extractIndexName(String errorMsg){
		Pattern pattern = Pattern.compile(".* index: ([^.]+[.][^.]+[.][$]?)?(.*) dup key: \\{ .* \\}.*");
		Matcher matcher = pattern.matcher(errorMsg);
		if(matcher.matches()){
			return matcher.group(2);
		}
		throw new IllegalArgumentException(String.format("Could not parse error message: %s", errorMsg));
	}

	public void clear(){
		collection.deleteMany(new Document());
	}

	/** Copy all existing indexes from the source collection to this collection */
	protected void copyExistingIndexes(final MongoCollection collection){
		// Target indexes are read first; a source index is copied only when neither its name nor
		// its key document is already present on the target.
		Set<Document> presentTargetIndexes = new LinkedHashSet<>();
		this.collection.listIndexes().into(presentTargetIndexes);
		Set<String> presentNames = presentTargetIndexes.stream().map(index -> index.getString("name")).collect(Collectors.toSet());
		Set<Document> presentKeySet = presentTargetIndexes.stream().map(index -> (Document) index.get("key")).collect(Collectors.toSet());
		Logger.debug("Already existing indexes: {0}", presentNames);

		Set<Document> indexes = new LinkedHashSet<>();
		collection.listIndexes().into(indexes);
		List<Document> allowedIndexes = indexes.stream().filter(index -> !presentNames.contains(index.getString("name"))).filter(index -> !presentKeySet.contains((Document) index.get("key"))).collect(Collectors.toList());
		this.createIndexes(allowedIndexes);
	}

	public void createIndexes(List<Document> indexes){
		if(indexes == null || indexes.isEmpty()){
			return;
		}
		// Starts at index version 2 on servers 3.4 or newer. After a featureCompatibilityVersion
		// error the variable stays at 1 for every later index in the loop. A ConversionException
		// is logged and its index skipped, either directly or after the rethrow below, and any
		// other failure is rethrown.
		int version = targetConnection.isAtLeast(ServerVersion.of(3, 4)) ? 2 : 1;//<- default version. Try creating the index with this version.
		for(Document index : indexes){
			try {
				//avoid creating indexes for 'clustered' field
				if (index.containsKey("clustered")){
					continue;
				}
				createIndex(collection, index, version);
			} catch (Exception e) {
				try {
					if (e.getMessage().contains("featureCompatibilityVersion") && version > 1) {
						Logger.debug(e, "failed to create an index with version {0}, downgrading to version 1 and retrying", version);
						version = 1;//<- fall back to index version 1
						createIndex(collection, index, version);
					} else {
						throw e;
					}
				} catch (ConversionException ex) {
					Logger.error("Unexpected collation parsing error when copying existing indices");
				}
			}
		}
	}

	private void createIndex(MongoCollection collection, Document index, int version) throws ConversionException {
		IndexDefinition def = toIndexModel(index, version);
		collection.createIndex(DocumentConverter.toDocument(def.getKeys()), def.toIndexOptions());
	}

	/**
	 * Works on a field tree of the listIndexes entry: it overwrites "v" with the chosen version
	 * and drops a 2dsphereIndexVersion of 3. It removes "ns" and marks the definition to build in
	 * the background.
	 */
	private IndexDefinition toIndexModel(Document index, int version){
		DocumentField2 doc = DocumentConverter.toFieldTree(index);
		DocumentField indexVersion = doc.getChild("v");
		if(indexVersion != null){
			indexVersion.setValue(version);
		}
		if(doc.getChild("2dsphereIndexVersion") != null){
			Object v = doc.getChildValue("2dsphereIndexVersion");
			if(v instanceof Number && ((Number)v).intValue() == 3){
				doc.removeChildNamed("2dsphereIndexVersion");
			}
		}
		IndexDefinition result = new IndexDefinition();
		result.expandTextIndexKey(doc);
		doc.removeChildNamed("ns");
		result.setBackground(true);

		FormatterContext formatter = WriterFactory.defaultSerializers();
		Logger.debug("creating index: {0}", formatter.format(doc));
		return result;
	}

	/**
	 * Receives only documents whose _id already exists on the target. ABORT fails with the first
	 * clashing _id, and SKIP counts the batch as done without writing. INSERT_WITH_NEW_ID_ON_CLASH
	 * gives each document a fresh _id and inserts again, while OVERWRITE_EXISTING replaces. A
	 * failure of this second write is wrapped and not retried.
	 */
	private void writeBatch(List batch, ProgressReporter progress) throws ExportException {
		if (batch.isEmpty()) {
			return;
		}
		if (writeMode == ConflictPolicy.ABORT) {
			String errorMessage = "The target collection already contains object with _id:\n"+ ((Document) batch.get(0)).get("_id");
			throw new ExportException(errorMessage, null);
		} else if (writeMode == ConflictPolicy.OVERWRITE_EXISTING) {
			progress.setTotal(batch.size());
		} else if (writeMode == ConflictPolicy.SKIP) {
			progress.increment(batch.size());
			return;
		} else if (writeMode == ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH) {
			batch.forEach(doc -> ((Document) doc).put("_id", generateId()));
		}

		final List writeOps = toWriteModels(batch);
		if (writeOps == null || writeOps.isEmpty()) {
			Logger.debug("Null or empty write option, bulk write will not start");
			return;
		}
		try {
			collection.bulkWrite(writeOps, bulkWriteOptions);
		} catch (Throwable t) {
			throw new ExportException(t);
		}
	}

	private List toInsertModels(List batch) {
		List result = new ArrayList<>(batch.size());
		for (Document doc : (List<Document>) batch) {
			WriteModel operation = new InsertOneModel<>(doc);
			result.add(operation);
		}
		return result;
	}

	private List toReplaceModels(List batch) {
		List result = new ArrayList<>(batch.size());

		for (Document doc : (List<Document>) batch) {
			Document criteria = new Document("_id", doc.get("_id"));
			// Upsert replaces the stored document with the same _id, or inserts it when none
			// exists.
			WriteModel operation = new ReplaceOneModel(criteria, doc, new ReplaceOptions().upsert(true));
			result.add(operation);
		}
		return result;
	}

	private List toWriteModels(List batch) {
		// Only OVERWRITE_EXISTING produces replacements; every other policy inserts, so existing
		// _ids surface as duplicate-key errors.
		if (ConflictPolicy.OVERWRITE_EXISTING.equals(writeMode)) {
			return toReplaceModels(batch);
		} else {
			return toInsertModels(batch);
		}
	}

	@Override
	public void write(DocumentField2 fieldTree, ProgressReporter progress) {
		// Clean up completed futures and check for errors
		Iterator<CompletableFuture<Void>> iterator = pendingFutures.iterator();
		// Finished batches are checked first so a failed background write fails the next write()
		// call instead of waiting for finish().
		while (iterator.hasNext()) {
			CompletableFuture<Void> pending = iterator.next();
			if (pending.isDone()) {
				iterator.remove();
				awaitFuture(pending);
			}
		}

		Document doc = DocumentConverter.toDocument(fieldTree);
		// ALWAYS_INSERT_WITH_NEW_ID replaces any existing _id; other policies keep the document's
		// own _id and only add one when it is missing.
		if (!(ConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID.equals(writeMode))) {
			if (!doc.containsKey("_id")) {
				doc.put("_id", generateId());
			}
		} else {
			doc.put("_id", generateId());
		}
		final CompletableFuture<Void> future = queueDocument(doc, progress);
		pendingFutures.add(future);
	}

	private Object generateId() {
		// The id type comes from the application settings; any type not listed yields a plain
		// ObjectId.
		switch (AppProperties.getInstance().getDefaultIdType()) {
			case STRING_OBJECT_ID:
				return new ObjectId().toString();
			case STRING_UUID:
				return UUID.randomUUID().toString();
			case UUID:
				return UUID.randomUUID();
			default:
				return new ObjectId();
		}
	}

	/**
	 * Encodes the document to raw BSON to measure its exact encoded size in bytes.
	 */
	private int byteSizeOf(Document doc) {
		DocumentCodec codec = MongoUtils.getDocumentCodec();

		RawBsonDocument rawBsonDocument = new RawBsonDocument(doc, codec);
		return rawBsonDocument.getByteBuffer().remaining();
	}

	private CompletableFuture<Void> queueDocument(Document doc, ProgressReporter progress) {
		// The limits are checked before the new document is added, so it starts the next batch.
		// Example: with 1000 pending, the 1001st flushes those 1000 and becomes the first of a new
		// batch; with 7.5 MB pending, a 1 MB document makes 8.5 MB and flushes too.
		final int BULK_WRITE_DOC_LIMIT = 1000;
		final int BULK_WRITE_BYTES_LIMIT = 8*1024 * 1024;//8 MB
		CompletableFuture<Void> pending = CompletableFuture.completedFuture(null);
		{
			int bytes;
			try {
				bytes = byteSizeOf(doc);
			}catch (IllegalArgumentException err) {
				// A document that cannot be measured counts as the 16 MB BSON limit, which forces
				// a flush of anything already pending.
				bytes = 16 * 1024 * 1024;//BSON size limit
			}
			// The non-empty guard means a single document above 8 MB is never flushed alone; it is
			// added to the empty batch.
			if((pendingDocuments.size() >= BULK_WRITE_DOC_LIMIT || pendingBytes + bytes > BULK_WRITE_BYTES_LIMIT) && !pendingDocuments.isEmpty()){
				final ArrayList fBatch = pendingDocuments;
				pendingDocuments = new ArrayList<>();
				pendingBytes = 0;
				// Returns an already-completed future when no batch was flushed; otherwise the
				// flushed batch runs on the executor or, when all three threads are busy, on the
				// caller.
				pending = CompletableFuture.runAsync(() -> {
					List ops = toWriteModels(fBatch);
					Logger.debug("Submitting bulkWrite operation");
					try {
						BulkWriteResult result = collection.bulkWrite(ops, bulkWriteOptions);
						progress.setTotal(result.getMatchedCount());
					} catch (ExportException t) {
						throw t;
					} catch (MongoBulkWriteException e) {
						handleBulkWriteError(e, fBatch, progress);
					} catch (MongoSocketException e){
						throw new ExportException("Connection error to target database!", e);
					} catch (MongoException e){
						throw new ExportException("Target database error!", e);
					} catch (IllegalStateException e){
						throw new ExportException("Connection to target database was closed!", e);
					} catch (Exception e){
						throw new ExportException("An error occurred while writing to target database", e);
					}
				}, executor);
			}
			pendingDocuments.add(doc);
			pendingBytes += bytes;
		}
		return pending;
	}

	@Override
	public void finish(ProgressReporter progress) throws ExportException {
		// Background batches are joined before the final write, and the first failed one throws
		// out of finish() before the remaining documents are written.
		pendingFutures.forEach(DocumentExporterToCollection::awaitFuture);

		if(pendingDocuments.isEmpty()){
			return;
		}

		// The remaining partial batch is written on the calling thread.
		List writeOps = toWriteModels(pendingDocuments);

		try {
			BulkWriteResult result = collection.bulkWrite(writeOps, bulkWriteOptions);
			progress.setTotal(result.getMatchedCount());
		} catch (ExportException t) {
			throw t;
		} catch (MongoBulkWriteException e) {
			handleBulkWriteError(e, pendingDocuments, progress);
		} catch (MongoSocketException e){
			throw new ExportException("Connection error to target database!", e);
		} catch (MongoException e){
			throw new ExportException("Target database error!", e);
		} catch (IllegalStateException e){
			throw new ExportException("Connection to target database was closed!", e);
		} catch (IllegalArgumentException e) {
			throw new ExportException("Illegal argument", e);
		} catch (Exception e) {
			throw new ExportException("An error occurred while writing to target database", e);
		} finally {
			// Cleared even on failure, so a retry of finish() does not resend these documents.
			pendingDocuments.clear();
			pendingBytes = 0;
		}
	}

	@Override
	public void close() {
		if(closeTargetOnClose) {
			Logger.debug("DocumentExporterToCollection: closing target connection");
			// Closing follows the constructor flag alone, even for a connection this class
			// borrowed from the provider.
			targetConnection.close();
		}
		if(ownsConnection && connectionProvider != null) {
			connectionProvider.release();
		}
		if (executor != null) {
			// shutdown() lets batches already submitted finish but accepts no new ones.
			executor.shutdown();
		}
	}


	/**
	 * Unwraps CompletionException so an ExportException thrown inside a background batch reaches
	 * the caller unchanged; any other cause is wrapped in a new ExportException.
	 */
	private static void awaitFuture(CompletableFuture<Void> future) throws ExportException {
		try {
			future.join();
		} catch (CancellationException e) {
			throw new ExportException("Operation cancelled", e);
		} catch (CompletionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ExportException) {
				throw ((ExportException) cause);
			}
			throw new ExportException(cause != null ? cause : e);
		} catch (ExportException t) {
			throw t;
		} catch (Exception t) {
			throw new ExportException(t);
		}
	}

	/** Only applicable if the source collection is a clustered collection. Read from the
	 * listIndexes result object and generate options based on the clustered index information.
	 * @param collection The clustered collection
	 * @return A ClusteredIndexOptions object or null.
	 */
	protected ClusteredIndexOptions getClusteredIndexOptions(MongoCollection collection) {
		// Clustered collections need server 5.3 or newer, so older servers get null and the target
		// is created without clustering.
		if(targetConnection.getServerVersion().isOlderThan(ServerVersion.of(5, 3))){
			return null;
		}

		for(Iterator it = collection.listIndexes().iterator(); it.hasNext(); ){
			Document index = (Document)it.next();
			if(index.containsKey("clustered")){
				// The clustered key is always {_id: 1} and unique, whatever else the source index
				// lists; only its name is copied.
				ClusteredIndexOptions options = new ClusteredIndexOptions(new BsonDocument("_id", new BsonInt32(1)), true);
				if(index.containsKey("name")){
					options.name(index.getString("name"));
				}
				return options;
			}
		}

		return null;
	}
}
