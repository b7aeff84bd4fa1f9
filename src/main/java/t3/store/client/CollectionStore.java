/*
 * Stores per-collection change data in an SQLite database, encrypting keys and payloads with a
 * SecureCodec before they are written and decrypting them after reads. Collection names are never
 * stored plainly: each is turned into an HMAC hex string, which indexDao maps to a DocumentLocator
 * holding three ids, one for the records table, one for the document and action tables, and one
 * naming the index row. Every public method resolves those ids through lookupInfo, which consults
 * a per-database cache before the index table, then calls the table stores inside a transaction on
 * the shared TransactionManager. Failures are logged and rethrown as StoreException, and a name
 * that was never registered makes most methods fail.
 */
package t3.store.client;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.history.ThrowingFunction;
import app.capture.CaptureId;
import app.restore.model.DocumentKey;
import app.db.query.Cursor2;
import app.db.query.CheckedResultCursor;
import app.db.query.FailingResultCursor;
import app.db.query.ResultCursor;
import app.db.sqlite.DatabaseNameBuilder;
import app.db.sqlite.PooledSqliteDataSource;
import app.db.sqlite.SqliteConnectionManager;
import app.sync.changelog.DocumentLocator;
import app.sync.changelog.OperationRecord;
import app.sync.changelog.mongo.MongoChangeSet;
import app.sync.changelog.mongo.MongoUpdateChange;
import app.sync.changelog.sqlite.SqlDeleteChange;
import app.sync.changelog.sqlite.SqlDocumentChange;
import app.storage.sqlite.ActionTable;
import app.storage.sqlite.CollectionNameMapping;
import app.storage.sqlite.DocumentStore;
import app.storage.sqlite.SummaryStore;
import app.db.transaction.TransactionCallable;
import app.db.transaction.TransactionManager;
import app.db.transaction.Transactional;

public class CollectionStore {
	
	/**
	 * The four table stores are built on the same session, so their calls inside one session
	 * transaction run together.
	 */
	private final SummaryStore recordDao;	
	private final DocumentStore collectionDao;
	private final ActionTable entryDao;
	private final CollectionNameMapping indexDao;
	
	/**
	 * Package-visible; the cursors returned by openCollection and openSizedCollection read under a
	 * transaction begun on this manager.
	 */
	final TransactionManager session;
	
	/**
	 * Maps each database name to its lookup cache, so every CollectionStore opened on the same
	 * database shares one cache from name hash to DocumentLocator.
	 */
	private static final ConcurrentHashMap caches = new ConcurrentHashMap();
	
	/**
	 * This instance's entry from caches; renameCollection is the only method here that removes
	 * from it.
	 */
	private final ConcurrentHashMap cache;
	
	/**
	 * Holds the data key and IV; each constructor builds it, which reads or creates that key.
	 */
	private final SecureCodec codec;

	/**
	 * Order matters: the codec is built first because constructing it loads the data key, then the
	 * connection is opened, the four stores are bound to one session, and the name index table is
	 * created so later lookups can query it. Any failure is logged and wrapped in StoreException.
	 */
	public CollectionStore(DatabaseNameBuilder nameBuilder) throws StoreException {
		try {
			String dbName = nameBuilder.buildDatabaseName();
			codec = new SecureCodec();
			// computeIfAbsent gives two stores on the same database name the same map, even when
			// they are built concurrently.
			cache = (ConcurrentHashMap) caches.computeIfAbsent(dbName, k -> new ConcurrentHashMap());
			
			PooledSqliteDataSource conn = SqliteConnectionManager.getOrOpen(dbName);
			this.session = new TransactionManager(conn);
			this.recordDao = new SummaryStore(session);
			this.collectionDao = new DocumentStore(session);
			this.entryDao = new ActionTable(session);
			this.indexDao = new CollectionNameMapping(session);
			
			session.runInTransaction(() -> {
				indexDao.createTable();
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Same setup as the other constructor except the connection comes from openWithTimeout. A
	 * TimeoutException is logged and passed through unwrapped so callers can tell it apart, SQL
	 * and cipher failures become StoreException without logging, and unchecked exceptions
	 * propagate as they are.
	 */
	public CollectionStore(DatabaseNameBuilder nameBuilder, long timeout, TimeUnit unit) throws TimeoutException, StoreException {
		try {
			String dbName = nameBuilder.buildDatabaseName();
			codec = new SecureCodec();
			cache = (ConcurrentHashMap) caches.computeIfAbsent(dbName, k -> new ConcurrentHashMap());
			
			PooledSqliteDataSource conn = SqliteConnectionManager.openWithTimeout(
					dbName, timeout, unit);
			this.session = new TransactionManager(conn);
			this.recordDao = new SummaryStore(session);
			this.collectionDao = new DocumentStore(session);
			this.entryDao = new ActionTable(session);
			this.indexDao = new CollectionNameMapping(session);
			
			session.runInTransaction(() -> {
				indexDao.createTable();
			});
		} catch (TimeoutException te) {
			Logger.error(te);
			throw te;
		} catch (SQLException se) {
			throw new StoreException(se);
		} catch (CipherException ce) {
			throw new StoreException(ce);
		}
	}

	/**
	 * Returns the successful records of the given collection.
	 */
	@Transactional
	public List listSuccessful(String collection) throws StoreException {
		
		try {
			TransactionCallable query = () -> {
				
				List results = new ArrayList();
				
				Optional<String> id = findRecordsId(collection);
				
				if (id.isPresent()) {
					
					String table = id.get();
					
					List<String> tableNames = recordDao.listTables();
					
					// Checks the table exists before reading, since a locator may name a table
					// that is not present.
					if (tableNames.contains(table)) {
						
						List<OperationRecord> all
						= recordDao.readSummaries(table);
						
						for (OperationRecord record : all) {
							// Comparing from the constant makes a null status count as not
							// successful instead of throwing.
							if ("success".equals(record.getStatus())) {
								results.add(record);
							}
						}
					}
				}
				
				return results;
			};
			
			// The query runs in its own transaction; the raw List cast matches the untyped
			// TransactionCallable.
			return (List) session.executeInTransaction(query);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}
	
	/**
	 * Looks up the entry stored under the given name in a collection,
	 * limited by the given capture id.
	 */
	@Transactional
	public Optional<MongoChangeSet> findEntry(String collection, String localName, CaptureId limitCaptureId) throws StoreException {
		
		try {
			// The document key is matched in encrypted form, so the name must pass through the
			// same codec key and IV.
			byte[] key_ = codec.encrypt(localName.getBytes(StandardCharsets.UTF_8));
			
			TransactionCallable operation = () -> {
				
				String collectionId = findCollectionId(collection).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));
						
				return entryDao.findByDocument(collectionId, key_, limitCaptureId);
			};
			
			Optional<MongoUpdateChange> doc = (Optional<MongoUpdateChange>) session.executeInTransaction(operation);
			
			// asFunction lets decodeRecord, which throws the checked CipherException, be passed to
			// Optional.map; an empty result skips decoding.
			Optional<MongoChangeSet> result = doc.map(ThrowingFunction.asFunction(rec -> {
				return this.decodeRecord((MongoUpdateChange) rec);
			}));
			
			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Begins a transaction and returns without ending it, so the DocumentRowCursor, which receives
	 * this store, reads its rows under that transaction. An unregistered name throws before any
	 * cursor is opened.
	 */
	@Transactional
	public Cursor2 openCollection(String database, CaptureId captureId) throws StoreException {
		try {
			session.beginTransaction();
			
			String collectionId = findCollectionId(database).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + database));
			
			ResultCursor results = this.collectionDao.openCursor(collectionId, captureId);
				
			return new DocumentRowCursor(this, results);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Passes -1 as the batch size, which openSizedCollection treats as no limit.
	 */
	@Transactional
	public FailingResultCursor openDefaultCollection(String collection, CaptureId targetCaptureId) throws StoreException {
		return openSizedCollection(collection, targetCaptureId, -1);
	}

	/**
	 * Like openCollection, begins a transaction that the returned ChangeRowCursor reads under, but
	 * over the action table rows for targetCaptureId.
	 */
	@Transactional
	public FailingResultCursor openSizedCollection(String collection, CaptureId targetCaptureId, int batchSize) throws StoreException {
		try {
			session.beginTransaction();
			
			String collectionId = findCollectionId(collection).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));
			
			CheckedResultCursor results = null;
			// Only a positive size limits the query: batchSize 100 passes 100 to
			// queryByActionIdLimit, while 0 or -1 takes the unlimited queryByActionId.
			if (batchSize > 0) {
				results = this.entryDao.queryByActionIdLimit(collectionId,
					targetCaptureId, batchSize);
			} else {
				results = this.entryDao.queryByActionId(collectionId, targetCaptureId);
			}
			
			return new ChangeRowCursor(this, results);
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Same flow as findEntry but against the document table: the name is encrypted first, the row
	 * is found by ciphertext and capture id, and decodeEntry turns the encrypted key and payload
	 * back into clear values after the transaction.
	 */
	@Transactional
	public Optional<SqlDeleteChange> findCollectionEntry(String database, String name, CaptureId captureId) throws StoreException {
		try {
			byte[] nameEnc = codec.encrypt(name.getBytes());
					
			TransactionCallable operation = () -> {
				String collectionId = findCollectionId(database).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + database));
				
				return collectionDao.findDocument(collectionId, nameEnc, captureId);
			};
			
			Optional<SqlDocumentChange> doc = (Optional<SqlDocumentChange>) session.executeInTransaction(operation);
			
			Optional<SqlDeleteChange> result = doc.map(ThrowingFunction.asFunction(rec -> decodeEntry((SqlDocumentChange) rec)));
			
			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}
	
	/**
	 * Passes batchSize through to selectDocuments in one transaction and decrypts rows afterwards;
	 * a single row that fails to decrypt aborts the whole call with StoreException rather than
	 * being skipped.
	 */
	@Transactional
	public List<SqlDeleteChange> listEntries(String database, CaptureId captureId, int batchSize) throws StoreException {
		
		try {
			TransactionCallable query = () -> {
				String collectionId = findCollectionId(database).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + database));
				
				List results = collectionDao.selectDocuments(collectionId, captureId, batchSize);
						
				return results;
			};
			
			List list = (List) session.executeInTransaction(query);
			
			// Sized to the row count, since each row becomes exactly one decoded entry.
			List<SqlDeleteChange> result = new ArrayList<>(list.size());
			for (Object item : list) {
				result.add(decodeEntry((SqlDocumentChange) item));
			}
			
			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}
	
	/**
	 * Resolves the collection's document table id and calls createTable on it in one transaction;
	 * the records and action tables are left untouched.
	 */
	@Transactional
	public void dropCollection(String collection) throws StoreException {
		
		try {
			session.runInTransaction(() -> {
				
				String collectionId = findCollectionId(collection).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));
				
				collectionDao.createTable(collectionId);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Counterpart of dropCollection for the records table: resolves the records id from the
	 * locator and calls createTable on it.
	 */
	@Transactional
	public void clearRecords(String collection) throws StoreException {

		try {
			session.runInTransaction(() -> {
				
				String table = findRecordsId(collection)
						.orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));
				
				recordDao.createTable(table);
				
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Inserts one summary into the collection's records table; an unregistered name fails before
	 * any write.
	 */
	@Transactional
	public void storeRecord(String collection, OperationRecord record) throws StoreException {
		
		try {
			session.runInTransaction(() -> {
				
				String table = findRecordsId(collection)
						.orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));
				
				recordDao.insertSummary(table, record);

			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}
	
	@Transactional
	public int addEntries(String collection, List<SqlDeleteChange> entries) throws StoreException {
		
		// Every entry is encoded before the transaction opens and outside the try block, so an
		// unchecked exception thrown while encoding reaches the caller without being logged or
		// wrapped.
		List<SqlDocumentChange> encryptedEntries = entries.stream().map(this::encodeEntry).toList();
		
		try {
			int result = (int) session.executeInTransaction(() -> {

				String collectionId = findCollectionId(collection)
						.orElseThrow(() -> new RuntimeException(
								"No collection id for collection name: "
										+ collection));

				// Returns the length of the array insertDocuments gives back, not a sum of its
				// elements.
				return collectionDao
						.insertDocuments(collectionId, encryptedEntries).length;
			});
			
			return result;
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public int replaceEntries(String collection, List<MongoChangeSet> entries) throws StoreException {
		
		// Encodes the change sets up front as addEntries does; inside the transaction createTable
		// runs on the action table before insertAll, and insertAll's result is returned.
		List<MongoUpdateChange> encodedEntries = entries.stream().map(this::encodeRecord).toList();
		
		try {
			int result = (int) session.executeInTransaction(() -> {

				String collectionId = findCollectionId(collection)
						.orElseThrow(() -> new RuntimeException(
								"No collection id for collection name: "
										+ collection));

				this.entryDao.createTable(collectionId);
				return this.entryDao.insertAll(collectionId, encodedEntries);
			});

			return result;
			
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public int updateRecord(String collection, OperationRecord record) throws StoreException {
		try {
			int result = (int) session.executeInTransaction(() -> {

				// Updates an existing summary in the records table and returns updateSummary's
				// result; this isPresent check does the job orElseThrow does elsewhere.
				Optional<String> primaryId = findRecordsId(collection);

				if (!primaryId.isPresent()) {
					throw new RuntimeException("No collection id for collection name: "
									+ collection);
				}

				String table = primaryId.get();

				return recordDao.updateSummary(table, record);
			});

			return result;
			
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public void removeEntry(String collection, CaptureId upperCaptureId)
			throws StoreException {
		try {
			// Deletes what is tied to upperCaptureId from the document, action and records tables
			// in one transaction. Both ids are resolved before the first delete, so an
			// unregistered name fails without touching any table.
			session.runInTransaction(() -> {
				
				String recordsId = findRecordsId(collection)
						.orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));

				String collectionId = findCollectionId(collection)
						.orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collection));

				// Documents and actions are both keyed by the collection id; summaries use the
				// separate records id.
				collectionDao.deleteDocuments(collectionId, upperCaptureId);
				entryDao.deleteByActionId(collectionId, upperCaptureId);
				recordDao.deleteSummary(recordsId, upperCaptureId);
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * Inserts an entry into the index if it doesn't already exist.
	 */
	@Transactional
	public void registerName(String collection) throws StoreException {
		try {
			// The index is keyed by the HMAC of the name, never the name itself, so the same name
			// maps to the same row while the codec key stays the same.
			String collectionHash = codec.hmacHex2(collection);
			
			session.runInTransaction(() -> {
				// Checking then inserting inside one transaction leaves an already registered name
				// as it is.
				if (indexDao.findByName(collectionHash).isEmpty()) {
					indexDao.insert(collectionHash);
				}
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public void deleteCollection(String collection) throws StoreException {
		try {
			// Removes a collection's tables and index row while tolerating missing pieces: with no
			// index table it returns at once, and each drop or delete runs only if its id
			// resolves. The index row goes last because the earlier lookups may need it.
			session.runInTransaction(() -> {
				
				if (!indexDao.hasTable()) {
					return;
				}
				
				Optional<String> recordsRef = findRecordsId(collection);
				
				if (recordsRef.isPresent()) {
					recordDao.dropTable(recordsRef.get());
				}
				
				Optional<String> idRef = findCollectionId(collection);
				if (idRef.isPresent()) {
					String id = idRef.get();
					collectionDao.dropTable(id);
				}
				
				Optional<String> secondaryId = findSecondaryId(collection);
				if (secondaryId.isPresent()) {
					// The locator's database field is what identifies the index row to delete.
					indexDao.deleteByName(secondaryId.get());
				}
				
			});
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	@Transactional
	public boolean renameCollection(String oldName, String newName) throws StoreException {
		try {
			
			// Rewrites the index row from the old name's hash to the new name's hash. True only
			// when exactly one row changed; a missing index table, no match or several changed
			// rows all give false.
			String oldCollection = codec.hmacHex2(oldName);
			String newCollection = codec.hmacHex2(newName);
			
			boolean result = (boolean) session.executeInTransaction(() -> {
				
				if (!indexDao.hasTable()) {
					return false;
				}

				int changeCount = indexDao.renameCollection(oldCollection, newCollection);
				
				return changeCount == 1;
				
			});
			
			// The old hash is evicted only after a successful rename, so a later lookup of the old
			// name reads the index again and finds nothing; the new name is cached on its first
			// lookup.
			if (result) {
				// Drop the cached lookup for the old name
				cache.remove(oldCollection);
			}
			
			return result;
			
		} catch (Exception e) {
			Logger.error(e);
			throw new StoreException(e);
		}
	}

	/**
	 * These three helpers each pick one field of the same locator, so a single cached lookup
	 * serves all of them.
	 */
	private Optional<String> findSecondaryId(String collection) throws SQLException {
		Optional<DocumentLocator> locator = lookupInfo(collection);
		return locator.map(DocumentLocator::getDatabase);
	}

	private Optional<String> findCollectionId(String collection) throws SQLException {
		Optional<DocumentLocator> locator = lookupInfo(collection);
		return locator.map(DocumentLocator::getCollection);
	}
	
	private Optional<String> findRecordsId(String collection) throws SQLException {
		Optional<DocumentLocator> locator = lookupInfo(collection);
		return locator.map(DocumentLocator::getDocumentId);
	}

	/**
	 * Hashes the name and serves the locator from the shared cache when present, otherwise reads
	 * it from the index and caches it. Misses are not cached, so a name registered later is found
	 * on its next lookup.
	 */
	private Optional<DocumentLocator> lookupInfo(String collection) throws SQLException {
		
		String collectionHash = codec.hmacHex2(collection);
		
		if (cache.containsKey(collectionHash)) {
			DocumentLocator info = (DocumentLocator)cache.get(collectionHash);
			
			return Optional.of(info);
		} else {
		
			Optional<DocumentLocator> info = indexDao.findByName(collectionHash);
			
			if (info.isEmpty()) {
				return Optional.empty();
			} else {
				DocumentLocator removableInfo = info.get();
				
				cache.put(collectionHash, removableInfo);
				
				return Optional.of(removableInfo);
			}
		}
		
	}

	/**
	 * Encodes an entry by encrypting its key and data.
	 */
	private SqlDocumentChange encodeEntry(SqlDeleteChange info) {
		
		// The capture id and time stay in clear form, so the tables can still select and delete
		// rows by capture id; only the key and payload are encrypted.
		CaptureId captureId = info.getColumn();
		LocalDateTime captureTime = info.getTime();
		
		// The key goes through encryptChars and the payload through encrypt; decodeEntry reverses
		// both, reading the key back with decryptToString.
		byte[] encryptedKey = codec.encryptChars(info.getDocumentId().toCharArray());
		byte[] encryptedData = codec.encrypt(info.getBytes());
		
		SqlDocumentChange change = new SqlDocumentChange(captureId, encryptedKey, captureTime, encryptedData);
		
		return change;
	}

	/**
	 * Decodes an entry by decrypting its key and data.
	 */
	SqlDeleteChange decodeEntry(SqlDocumentChange info) throws CipherException {

		// Package-private, unlike encodeEntry, so other classes in this package can decode rows; a
		// wrong key or corrupt bytes surface as CipherException.
		CaptureId captureId = info.getColumn();
		LocalDateTime captureTs = info.getTime();
		
		String entryKey = codec.decryptToString(info.getDocumentId());
		
		byte[] clear = codec.decrypt(info.getBytes());
		SqlDeleteChange change = new SqlDeleteChange(captureId, entryKey, captureTs, clear);
		return change;
	}

	/**
	 * Encodes a record by encrypting its changes and its document key.
	 */
	private MongoUpdateChange encodeRecord(MongoChangeSet record) {
		
		// Three values are encrypted: the change list serialized to JSON as UTF-8, the document
		// key's value as text, and the key's formatted form, stored as the typed id.
		CaptureId column = record.getColumn();
		LocalDateTime captureTime = record.getTime();
		
		String changes = MongoChangeSet.toJson(record.getChanges());
		
		byte[] encryptedData = codec.encrypt(changes.getBytes(StandardCharsets.UTF_8));
		
		byte[] encryptedId = codec.encryptChars(record.getCollectionType().getValue().toString().toCharArray());
		
		byte[] encryptedIdType = codec.encryptChars(record.getCollectionType().format().toCharArray());
		
		MongoUpdateChange rec = new MongoUpdateChange(encryptedId, encryptedIdType, column, captureTime, encryptedData);
		return rec;
	}

	/**
	 * Decodes a record by decrypting its changes and its document key.
	 */
	MongoChangeSet decodeRecord(MongoUpdateChange rec) throws CipherException {

		// Only the payload and the typed id are decrypted; the key is rebuilt from the typed id
		// with DocumentKey.fromJsonString, so the plain id field is not read back here.
		CaptureId column = rec.getColumn();
		LocalDateTime captureTime = rec.getTime();
		
		byte[] encryptedData = rec.getData();
		
		String value = codec.decryptToString(encryptedData);
		
		String idType = codec.decryptToString(rec.getDocumentIdTyped());
		
		// Reads the JSON text that toJson wrote in encodeRecord.
		List<?> changes = MongoChangeSet.parseChanges(value);
		
		MongoChangeSet changeSet = new MongoChangeSet(DocumentKey.fromJsonString(idType),
				column, captureTime, changes);
		
		return changeSet;
	}
	
}
