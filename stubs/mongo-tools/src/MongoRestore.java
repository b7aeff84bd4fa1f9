// Stand-in for MongoDB's mongorestore (not served here), written with the MongoDB Java driver: restores what
// the mongodump stand-in writes (layouts: see DumpFormat) - a dump folder, one database folder (--db), one .bson
// file (--db/--collection) given as the positional argument, or an archive (--archive, --db/--collection as a
// filter), gzipped with --gzip - with --drop, --noIndexRestore, --keepIndexVersion, --noOptionsRestore,
// --maintainInsertionOrder, --stopOnError, --bypassDocumentValidation, --writeConcern, --restoreDbUsersAndRoles,
// --oplogReplay and --oplogLimit. It prints the log lines the program's RestoreLogPatterns read ("preparing
// collections to restore from", "restoring db.coll from path", size progress bars, "finished restoring db.coll
// (N documents, M failures)", "N document(s) restored successfully. M document(s) failed to restore.",
// "Failed: ..."), answers --version as "mongorestore version: 100.9.4" and lists its options under --help.

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonTimestamp;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.WriteConcern;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.ReplaceOptions;

public class MongoRestore {

	private static final Set<String> VALUE_OPTIONS = Set.of("--db", "--collection", "--archive", "--writeConcern", "--oplogLimit");
	private static final Set<String> SWITCHES = Set.of("--gzip", "--drop", "--keepIndexVersion", "--noIndexRestore",
			"--noOptionsRestore", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation",
			"--restoreDbUsersAndRoles", "--oplogReplay");

	private static final String HELP = """
			Usage:
			  mongorestore <options> <directory or file to restore>

			Restore backups generated with mongodump to a running server (stand-in written with the MongoDB Java driver).

			general options:
			      --help                                      print usage
			      --version                                   print the tool version and exit

			connection options:
			  -h, --host=<hostname>                           mongodb host to connect to (setname/host1,host2 for replica sets)
			      --port=<port>                               server port (can also use --host hostname:port)
			      --uri=<uri>                                 mongodb uri connection string

			ssl options:
			      --ssl                                       connect to a mongod or mongos that has ssl enabled
			      --sslCAFile=<filename>                      the .pem file containing the root certificate chain from the certificate authority
			      --sslPEMKeyFile=<filename>                  the .pem file containing the certificate and key
			      --sslPEMKeyPassword=<password>              the password to decrypt the sslPEMKeyFile, if necessary
			      --sslAllowInvalidCertificates               bypass the validation for server certificates
			      --sslAllowInvalidHostnames                  bypass the validation for server name
			      --tls                                       same as --ssl
			      --tlsCAFile=<filename>                      same as --sslCAFile
			      --tlsCertificateKeyFile=<filename>          same as --sslPEMKeyFile
			      --tlsCertificateKeyFilePassword=<password>  same as --sslPEMKeyPassword
			      --tlsAllowInvalidCertificates               same as --sslAllowInvalidCertificates
			      --tlsAllowInvalidHostnames                  same as --sslAllowInvalidHostnames
			      --tlsInsecure                               bypass the validation of server certificates and names

			authentication options:
			  -u, --username=<username>                       username for authentication
			  -p, --password=<password>                       password for authentication
			      --authenticationDatabase=<database-name>    database that holds the user's credentials
			      --authenticationMechanism=<mechanism>       authentication mechanism to use
			      --awsSessionToken=<aws-session-token>       session token to authenticate via AWS IAM

			namespace options:
			  -d, --db=<database-name>                        database to use when restoring from a BSON file or folder
			  -c, --collection=<collection-name>              collection to use when restoring from a BSON file

			input options:
			      --archive=<filename>                        restore dump from the specified archive file
			      --oplogReplay                               replay oplog for point-in-time restore
			      --oplogLimit=<seconds>[:ordinal]            only include oplog entries before the provided Timestamp
			      --restoreDbUsersAndRoles                    restore user and role definitions for the given database
			      --gzip                                      decompress gzipped input

			restore options:
			      --drop                                      drop each collection before import
			      --writeConcern=<write-concern>              write concern options e.g. --writeConcern majority, --writeConcern '{w: 3}'
			      --noIndexRestore                            don't restore indexes
			      --noOptionsRestore                          don't restore collection options
			      --keepIndexVersion                          don't update index version
			      --maintainInsertionOrder                    restore the documents in the order of the input source
			      --stopOnError                               halt after encountering any error during insertion
			      --bypassDocumentValidation                  bypass document validation
			""";

	private static final int BATCH_DOCUMENTS = 1000;
	private static final int BATCH_BYTES = 8 * 1024 * 1024;

	private final ToolOptions options;
	private final boolean gzip;
	private final Path archive;
	private MongoClient client;
	/**
	 * Writes are only acknowledged by default in this stub, whereas mongorestore uses a majority
	 * write concern unless --writeConcern sets another.
	 */
	private WriteConcern writeConcern = WriteConcern.ACKNOWLEDGED;
	private long restored;
	private long failed;

	private MongoRestore(ToolOptions options) {
		this.options = options;
		this.gzip = options.has("--gzip");
		this.archive = options.has("--archive") ? Path.of(options.get("--archive")) : null;
	}

	public static void main(String[] args) {
		int status;
		try {
			ToolOptions options = ToolOptions.parse(args, VALUE_OPTIONS, SWITCHES);
			if (options.has("--help")) {
				System.out.print(HELP);
				status = 0;
			} else if (options.has("--version")) {
				System.out.println("mongorestore version: " + MongoDump.VERSION);
				System.out.println("(stand-in written with the MongoDB Java driver)");
				status = 0;
			} else {
				status = new MongoRestore(options).run();
			}
		} catch (Exception e) {
			ToolLog.failed(MongoDump.message(e));
			ToolLog.log("try 'mongorestore --help' for more information");
			status = 3;
		}
		System.exit(status);
	}

	private int run() {
		String error = validate();
		if (error != null) {
			ToolLog.failed(error);
			return 1;
		}
		try (MongoClient opened = ToolConnection.open(options)) {
			client = opened;
			if (options.has("--writeConcern")) {
				writeConcern = parseWriteConcern(options.get("--writeConcern"));
			}
			if (archive != null) {
				restoreArchive();
			} else {
				restorePath(Path.of(options.positional().isEmpty() ? "dump" : options.positional().get(0)));
			}
			ToolLog.log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
			return 0;
		} catch (Exception e) {
			ToolLog.failed(MongoDump.message(e));
			return 1;
		}
	}

	private String validate() {
		if (options.has("--collection") && !options.has("--db")) {
			return "cannot restore a collection without a specified database";
		}
		if (options.has("--oplogReplay") && options.has("--restoreDbUsersAndRoles")) {
			return "cannot use --restoreDbUsersAndRoles with --oplogReplay";
		}
		if (options.has("--oplogLimit") && !options.has("--oplogReplay")) {
			return "cannot use --oplogLimit without --oplogReplay enabled";
		}
		if (options.positional().size() > 1) {
			return "too many positional arguments";
		}
		if (archive != null && !options.positional().isEmpty()) {
			return "cannot restore from an archive and a directory or file at once";
		}
		return null;
	}

	static WriteConcern parseWriteConcern(String text) {
		String value = text.trim();
		if (value.startsWith("{")) {
			BsonDocument document = BsonDocument.parse(value);
			WriteConcern concern = WriteConcern.ACKNOWLEDGED;
			BsonValue w = document.get("w");
			if (w != null) {
				concern = w.isString() ? new WriteConcern(w.asString().getValue()) : new WriteConcern(w.asNumber().intValue());
			}
			if (document.containsKey("j")) {
				concern = concern.withJournal(document.getBoolean("j").getValue());
			}
			if (document.containsKey("wtimeout")) {
				concern = concern.withWTimeout(document.getNumber("wtimeout").longValue(), java.util.concurrent.TimeUnit.MILLISECONDS);
			}
			return concern;
		}
		return value.matches("\\d+") ? new WriteConcern(Integer.parseInt(value)) : new WriteConcern(value);
	}

	// ---- folder and file input ----

	/** One .bson file to restore, with the metadata file beside it if there is one. */
	private record DataFile(String db, String collection, Path data, Path metadata) {
	}

	private void restorePath(Path path) throws IOException {
		if (!Files.exists(path)) {
			throw new IOException("mongorestore target '" + path + "' invalid: no such file or directory");
		}
		List<DataFile> files = new ArrayList<>();
		Map<String, Path> userFolders = new HashMap<>();
		Path oplog = null;
		if (Files.isRegularFile(path)) {
			ToolLog.log("checking for collection data in " + path);
			String base = stripDataSuffix(path.getFileName().toString());
			if (base == null) {
				throw new IOException("file " + path + " does not have .bson or .bson.gz extension");
			}
			String db = options.get("--db", path.getParent() == null ? "test" : path.getParent().getFileName().toString());
			String collection = options.get("--collection", DumpFormat.unescapeName(base));
			files.add(new DataFile(db, collection, path, metadataBeside(path, base)));
		} else if (options.has("--db")) {
			Path dbDir = path;
			if (!containsDataFiles(path) && Files.isDirectory(path.resolve(options.get("--db")))) {
				dbDir = path.resolve(options.get("--db"));
			}
			ToolLog.log("the --db and --collection args should only be used when restoring from a BSON file. Other uses are deprecated and will not exist in the future; use --nsInclude instead");
			ToolLog.log("building a list of collections to restore from " + dbDir + " dir");
			collectDatabase(dbDir, options.get("--db"), options.get("--collection"), files);
			userFolders.put(options.get("--db"), dbDir);
		} else {
			ToolLog.log("building a list of collections to restore from " + path + " dir");
			try (Stream<Path> entries = Files.list(path).sorted()) {
				for (Path entry : (Iterable<Path>) entries::iterator) {
					String name = entry.getFileName().toString();
					if (Files.isDirectory(entry)) {
						collectDatabase(entry, name, null, files);
						userFolders.put(name, entry);
					} else if (name.equals(DumpFormat.OPLOG_FILE) || name.equals(DumpFormat.OPLOG_FILE + DumpFormat.GZIP)) {
						oplog = entry;
					}
				}
			}
		}
		if (options.has("--oplogReplay") && oplog == null) {
			throw new IOException("no oplog file to replay; make sure you run mongodump with --oplog");
		}

		ToolLog.log("preparing collections to restore from");
		for (DataFile file : files) {
			Target target = new Target(file.db(), file.collection(), file.data().toString());
			if (file.metadata() != null) {
				ToolLog.log("reading metadata for " + target.namespace() + " from " + file.metadata());
				try (InputStream in = open(file.metadata())) {
					target.metadata = BsonDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			long size = Files.size(file.data());
			try (DumpFormat.CountingInputStream counter = new DumpFormat.CountingInputStream(Files.newInputStream(file.data()));
					InputStream in = new BufferedInputStream(isGzipName(file.data()) ? new GZIPInputStream(counter) : counter)) {
				target.prepare();
				RawBsonDocument document;
				while ((document = DumpFormat.readDocument(in)) != null) {
					target.add(document, counter.getCount(), size);
				}
				target.finish(size, size);
			}
		}
		if (options.has("--restoreDbUsersAndRoles")) {
			for (Map.Entry<String, Path> folder : userFolders.entrySet()) {
				restoreUsersAndRoles(folder.getKey(), readAll(dataFile(folder.getValue(), DumpFormat.USERS)),
						readAll(dataFile(folder.getValue(), DumpFormat.ROLES)));
			}
		}
		if (options.has("--oplogReplay")) {
			replayOplog(readAll(oplog));
		}
	}

	/** The .bson files of a database folder (all, or the one of the named collection), system collections aside. */
	private void collectDatabase(Path dbDir, String db, String onlyCollection, List<DataFile> files) throws IOException {
		try (Stream<Path> entries = Files.list(dbDir).sorted()) {
			for (Path entry : (Iterable<Path>) entries::iterator) {
				String base = stripDataSuffix(entry.getFileName().toString());
				if (base == null || !Files.isRegularFile(entry)) {
					continue;
				}
				String collection = DumpFormat.unescapeName(base);
				if (onlyCollection != null ? !onlyCollection.equals(collection)
						: collection.startsWith("system.") || collection.startsWith("$admin.")) {
					continue;
				}
				files.add(new DataFile(db, collection, entry, metadataBeside(entry, base)));
			}
		}
	}

	private static boolean containsDataFiles(Path dir) throws IOException {
		try (Stream<Path> entries = Files.list(dir)) {
			return entries.anyMatch(p -> stripDataSuffix(p.getFileName().toString()) != null);
		}
	}

	/** "coll" for "coll.bson" or "coll.bson.gz"; null for other files. */
	private static String stripDataSuffix(String fileName) {
		String name = fileName.endsWith(DumpFormat.GZIP) ? fileName.substring(0, fileName.length() - DumpFormat.GZIP.length()) : fileName;
		return name.endsWith(DumpFormat.BSON) ? name.substring(0, name.length() - DumpFormat.BSON.length()) : null;
	}

	private static Path metadataBeside(Path data, String base) {
		for (String suffix : new String[] { DumpFormat.METADATA, DumpFormat.METADATA + DumpFormat.GZIP }) {
			Path candidate = data.resolveSibling(base + suffix);
			if (Files.isRegularFile(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	private static Path dataFile(Path dir, String base) {
		for (String suffix : new String[] { DumpFormat.BSON, DumpFormat.BSON + DumpFormat.GZIP }) {
			Path candidate = dir.resolve(base + suffix);
			if (Files.isRegularFile(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean isGzipName(Path path) {
		return path.getFileName().toString().endsWith(DumpFormat.GZIP);
	}

	private InputStream open(Path path) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(path));
		return isGzipName(path) ? new GZIPInputStream(in) : in;
	}

	private List<BsonDocument> readAll(Path path) throws IOException {
		List<BsonDocument> result = new ArrayList<>();
		if (path == null) {
			return result;
		}
		try (InputStream in = open(path)) {
			RawBsonDocument document;
			while ((document = DumpFormat.readDocument(in)) != null) {
				result.add(DumpFormat.decode(document));
			}
		}
		return result;
	}

	// ---- archive input ----

	private void restoreArchive() throws IOException {
		long size = Files.size(archive);
		try (DumpFormat.CountingInputStream counter = new DumpFormat.CountingInputStream(Files.newInputStream(archive));
				InputStream in = new BufferedInputStream(gzip ? new GZIPInputStream(counter) : counter)) {
			if (DumpFormat.readInt(in) != DumpFormat.ARCHIVE_MAGIC) {
				throw new IOException("stream or file does not appear to be a mongodump archive");
			}
			String source = "archive '" + archive + "'";
			if (options.has("--db")) {
				ToolLog.log("the --db and --collection args should only be used when restoring from a BSON file. Other uses are deprecated and will not exist in the future; use --nsInclude instead");
			}
			DumpFormat.readDocument(in); // header
			Map<String, BsonDocument> prelude = new HashMap<>();
			RawBsonDocument entry;
			while ((entry = DumpFormat.readDocument(in)) != DumpFormat.TERMINATOR_MARK) {
				if (entry == null) {
					throw new IOException("unexpected end of archive in its prelude");
				}
				prelude.put(entry.getString("db").getValue() + "." + entry.getString("collection").getValue(), entry);
			}
			ToolLog.log("preparing collections to restore from");

			Map<String, Target> targets = new HashMap<>();
			Set<String> finished = new HashSet<>();
			Map<String, List<BsonDocument>> usersAndRoles = new HashMap<>();
			List<BsonDocument> oplog = new ArrayList<>();
			RawBsonDocument header;
			while ((header = DumpFormat.readDocument(in)) != null) {
				String db = header.getString("db").getValue();
				String collection = header.getString("collection").getValue();
				String key = db + "." + collection;
				boolean eof = header.getBoolean("EOF").getValue();
				boolean oplogPart = db.isEmpty() && collection.equals("oplog");
				boolean userPart = collection.equals(DumpFormat.USERS) || collection.equals(DumpFormat.ROLES);
				boolean included = oplogPart ? options.has("--oplogReplay")
						: userPart ? options.has("--restoreDbUsersAndRoles") && selected(db, null)
						: selected(db, collection) && !finished.contains(key);
				Target target = null;
				if (included && !oplogPart && !userPart) {
					target = targets.computeIfAbsent(key, k -> startArchiveTarget(db, collection, prelude.get(k), source));
				}
				if (eof) {
					if (DumpFormat.readDocument(in) != DumpFormat.TERMINATOR_MARK) {
						throw new IOException("corrupt archive: no terminator after the end of " + key);
					}
					if (target != null) {
						target.finish(target.bytes, target.size);
						finished.add(key);
						targets.remove(key);
					}
					continue;
				}
				RawBsonDocument document;
				while ((document = DumpFormat.readDocument(in)) != DumpFormat.TERMINATOR_MARK) {
					if (document == null) {
						throw new IOException("unexpected end of archive in the data of " + key);
					}
					if (!included) {
						continue;
					}
					if (oplogPart) {
						oplog.add(DumpFormat.decode(document));
					} else if (userPart) {
						usersAndRoles.computeIfAbsent(key, k -> new ArrayList<>()).add(DumpFormat.decode(document));
					} else {
						target.add(document, target.bytes + document.getByteBuffer().remaining(), target.size);
					}
				}
			}
			if (!targets.isEmpty()) {
				throw new IOException("unexpected end of archive before the end of " + String.join(", ", targets.keySet()));
			}
			if (options.has("--restoreDbUsersAndRoles")) {
				Set<String> dbs = new HashSet<>();
				usersAndRoles.keySet().forEach(k -> dbs.add(k.substring(0, k.indexOf('.'))));
				for (String db : dbs) {
					restoreUsersAndRoles(db, usersAndRoles.getOrDefault(db + "." + DumpFormat.USERS, List.of()),
							usersAndRoles.getOrDefault(db + "." + DumpFormat.ROLES, List.of()));
				}
			}
			if (options.has("--oplogReplay")) {
				replayOplog(oplog);
			}
		}
	}

	/** With an archive, --db and --collection only select what is restored. */
	private boolean selected(String db, String collection) {
		if (options.has("--db") && !options.get("--db").equals(db)) {
			return false;
		}
		return collection == null || !options.has("--collection") || options.get("--collection").equals(collection);
	}

	private Target startArchiveTarget(String db, String collection, BsonDocument prelude, String source) {
		Target target = new Target(db, collection, source);
		if (prelude != null) {
			String metadata = prelude.getString("metadata", new BsonString("")).getValue();
			if (!metadata.isEmpty()) {
				ToolLog.log("reading metadata for " + target.namespace() + " from " + source);
				target.metadata = BsonDocument.parse(metadata);
			}
			BsonValue size = prelude.get("size");
			target.size = size != null && size.isNumber() ? size.asNumber().longValue() : 0;
		}
		target.prepare();
		return target;
	}

	// ---- restoring one collection ----

	/** One collection being restored: created, filled in batches, then indexed. */
	private final class Target {
		final String db;
		final String collection;
		final String source;
		BsonDocument metadata;
		long size;
		long bytes;
		private long documents;
		private long failures;
		private long lastReport = System.currentTimeMillis();
		private final List<RawBsonDocument> batch = new ArrayList<>();
		private int batchBytes;
		private MongoCollection<RawBsonDocument> mongoCollection;

		Target(String db, String collection, String source) {
			this.db = db;
			this.collection = collection;
			this.source = source;
		}

		String namespace() {
			return db + "." + collection;
		}

		void prepare() {
			MongoDatabase database = client.getDatabase(db);
			if (options.has("--drop")) {
				database.getCollection(collection).drop();
			}
			boolean exists = false;
			for (String name : database.listCollectionNames()) {
				exists |= name.equals(collection);
			}
			BsonDocument collectionOptions = metadata == null || options.has("--noOptionsRestore")
					? new BsonDocument() : metadata.getDocument("options", new BsonDocument());
			boolean view = metadata != null && metadata.getString("type", new BsonString("collection")).getValue().equals("view");
			if (!exists) {
				BsonDocument create = new BsonDocument("create", new BsonString(collection));
				(view ? metadata.getDocument("options", new BsonDocument()) : collectionOptions).forEach(create::append);
				database.runCommand(create);
			}
			mongoCollection = database.getCollection(collection, RawBsonDocument.class).withWriteConcern(writeConcern);
			ToolLog.log("restoring " + namespace() + " from " + source);
		}

		void add(RawBsonDocument document, long position, long total) {
			bytes = position;
			batch.add(document);
			batchBytes += document.getByteBuffer().remaining();
			if (batch.size() >= BATCH_DOCUMENTS || batchBytes >= BATCH_BYTES) {
				flush();
			}
			long now = System.currentTimeMillis();
			if (now - lastReport >= ToolLog.PROGRESS_INTERVAL_MILLIS) {
				ToolLog.sizeProgress(namespace(), bytes, Math.max(total, bytes));
				lastReport = now;
			}
		}

		private void flush() {
			if (batch.isEmpty()) {
				return;
			}
			boolean stopOnError = options.has("--stopOnError");
			boolean ordered = stopOnError || options.has("--maintainInsertionOrder");
			InsertManyOptions insertOptions = new InsertManyOptions().ordered(ordered)
					.bypassDocumentValidation(options.has("--bypassDocumentValidation") ? Boolean.TRUE : null);
			// the failures are counted from the write errors; an ordered insert goes on after the failed document
			int start = 0;
			while (start < batch.size()) {
				List<RawBsonDocument> part = batch.subList(start, batch.size());
				try {
					mongoCollection.insertMany(part, insertOptions);
					documents += part.size();
					start = batch.size();
				} catch (MongoBulkWriteException e) {
					if (stopOnError) {
						throw new IllegalStateException(namespace() + ": error restoring from " + source + ": "
								+ e.getWriteErrors().get(0).getMessage());
					}
					ToolLog.log("continuing through error: " + e.getWriteErrors().get(0).getMessage());
					if (ordered) {
						int failedAt = e.getWriteErrors().get(0).getIndex();
						documents += failedAt;
						failures++;
						start += failedAt + 1;
					} else {
						int errors = e.getWriteErrors().size();
						documents += part.size() - errors;
						failures += errors;
						start = batch.size();
					}
				}
			}
			batch.clear();
			batchBytes = 0;
		}

		/** Ends the collection once its input is read: done of total input bytes. */
		void finish(long done, long total) {
			flush();
			bytes = done;
			ToolLog.sizeProgress(namespace(), bytes, Math.max(total, bytes));
			restoreIndexes();
			restored += documents;
			failed += failures;
			ToolLog.log("finished restoring " + namespace() + " (" + documents + " document" + (documents == 1 ? "" : "s")
					+ ", " + failures + " failure" + (failures == 1 ? "" : "s") + ")");
		}

		private void restoreIndexes() {
			if (options.has("--noIndexRestore") || metadata == null) {
				return;
			}
			BsonArray indexes = new BsonArray();
			for (BsonValue value : metadata.getArray("indexes", new BsonArray())) {
				BsonDocument index = value.asDocument().clone();
				if (index.getString("name", new BsonString("")).getValue().equals("_id_")) {
					continue;
				}
				index.remove("ns");
				if (!options.has("--keepIndexVersion")) {
					index.remove("v");
				}
				indexes.add(index);
			}
			if (indexes.isEmpty()) {
				ToolLog.log("no indexes to restore for collection " + namespace());
				return;
			}
			ToolLog.log("restoring indexes for collection " + namespace() + " from metadata");
			client.getDatabase(db).runCommand(new BsonDocument("createIndexes", new BsonString(collection)).append("indexes", indexes));
		}
	}

	// ---- users, roles and the oplog ----

	/** Puts the dumped user and role documents back into admin.system.users / admin.system.roles (by _id). */
	private void restoreUsersAndRoles(String db, List<BsonDocument> users, List<BsonDocument> roles) {
		// This stub upserts the dumped documents straight into admin.system.users and
		// admin.system.roles, whereas mongorestore loads them into temporary collections and
		// merges them with the server's _mergeAuthzCollections command.
		ToolLog.log("restoring users and roles for " + db);
		MongoDatabase admin = client.getDatabase("admin");
		for (Map.Entry<String, List<BsonDocument>> part : Map.of("system.users", users, "system.roles", roles).entrySet()) {
			MongoCollection<BsonDocument> target = admin.getCollection(part.getKey(), BsonDocument.class).withWriteConcern(writeConcern);
			for (BsonDocument document : part.getValue()) {
				BsonValue id = document.get("_id");
				if (id == null) {
					target.insertOne(document);
				} else {
					target.replaceOne(new BsonDocument("_id", id), document, new ReplaceOptions().upsert(true));
				}
			}
		}
	}

	private void replayOplog(List<BsonDocument> entries) {
		ToolLog.log("replaying oplog");
		BsonTimestamp limit = options.has("--oplogLimit") ? parseTimestamp(options.get("--oplogLimit")) : null;
		long applied = 0;
		for (BsonDocument entry : entries) {
			BsonTimestamp ts = entry.getTimestamp("ts", null);
			if (limit != null && ts != null && ts.compareTo(limit) >= 0) {
				break;
			}
			applied += applyOplogEntry(entry);
		}
		ToolLog.log("applied " + applied + " oplog entr" + (applied == 1 ? "y" : "ies"));
	}

	private static BsonTimestamp parseTimestamp(String text) {
		String[] parts = text.trim().split(":");
		return new BsonTimestamp(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
	}

	/** Applies an insert, update, delete or command entry; a no-op entry is skipped. */
	private int applyOplogEntry(BsonDocument entry) {
		String op = entry.getString("op").getValue();
		String ns = entry.getString("ns", new BsonString("")).getValue();
		BsonDocument o = entry.getDocument("o", new BsonDocument());
		if (op.equals("n")) {
			return 0;
		}
		int dot = ns.indexOf('.');
		String db = dot < 0 ? ns : ns.substring(0, dot);
		String collection = dot < 0 ? "" : ns.substring(dot + 1);
		if (op.equals("c")) {
			if (o.containsKey("applyOps")) {
				int count = 0;
				for (BsonValue inner : o.getArray("applyOps")) {
					count += applyOplogEntry(inner.asDocument());
				}
				return count;
			}
			client.getDatabase(db).runCommand(o);
			return 1;
		}
		MongoCollection<BsonDocument> target = client.getDatabase(db).getCollection(collection, BsonDocument.class).withWriteConcern(writeConcern);
		switch (op) {
			case "i" -> {
				if (o.containsKey("_id")) {
					target.replaceOne(new BsonDocument("_id", o.get("_id")), o, new ReplaceOptions().upsert(true));
				} else {
					target.insertOne(o);
				}
			}
			case "u" -> {
				BsonDocument filter = entry.getDocument("o2");
				// This stub stops the replay at an update in the $v:2 diff form, whereas
				// mongorestore passes oplog entries to the server's applyOps command, which
				// applies that form.
				if (o.containsKey("diff")) {
					throw new IllegalStateException("cannot replay oplog entry of " + ns + ": update in the $v:2 diff form is not supported");
				}
				BsonDocument update = o.clone();
				update.remove("$v");
				if (!update.isEmpty() && update.getFirstKey().startsWith("$")) {
					target.updateOne(filter, update);
				} else {
					target.replaceOne(filter, update);
				}
			}
			case "d" -> target.deleteOne(o);
			default -> throw new IllegalStateException("cannot replay oplog entry of " + ns + ": unknown op '" + op + "'");
		}
		return 1;
	}
}
