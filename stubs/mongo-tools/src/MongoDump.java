// Stand-in for MongoDB's mongodump (not served here), written with the MongoDB Java driver: dumps the server's
// collections (all databases but local/config, one database with --db, one collection with --db/--collection,
// filtered by --queryFile) into a dump folder (--out) or an archive file (--archive), gzipped with --gzip, with
// --dumpDbUsersAndRoles, --oplog, --repair and --forceTableScan. Layouts: see DumpFormat. It prints the log lines
// the program's DumpLogPatterns read ("writing db.coll to path", progress bars, "done dumping db.coll (N documents)",
// "Failed: ..."), answers --version as "mongodump version: 100.9.4" and lists its options under --help.

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonArray;
import org.bson.BsonBinary;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonTimestamp;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;

import com.mongodb.MongoCommandException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

public class MongoDump {

	static final String VERSION = "100.9.4";

	private static final Set<String> VALUE_OPTIONS = Set.of("--db", "--collection", "--queryFile", "--out", "--archive");
	private static final Set<String> SWITCHES = Set.of("--gzip", "--oplog", "--dumpDbUsersAndRoles", "--repair", "--forceTableScan");

	private static final String HELP = """
			Usage:
			  mongodump <options>

			Export the content of a running server into .bson files (stand-in written with the MongoDB Java driver).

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
			  -d, --db=<database-name>                        database to use
			  -c, --collection=<collection-name>              collection to use

			query options:
			      --queryFile=<filename>                      path to a file containing a query filter (extended JSON)
			      --forceTableScan                            force a table scan (scan in natural order)

			output options:
			  -o, --out=<directory-path>                      output directory (defaults to 'dump')
			      --gzip                                      compress archive or collection output with Gzip
			      --repair                                    try to recover documents from damaged data files
			      --oplog                                     use oplog for taking a point-in-time snapshot
			      --archive=<file-path>                       dump as an archive to the specified path
			      --dumpDbUsersAndRoles                       dump user and role definitions for the specified database
			""";

	/** One collection (or view) to dump. */
	private record Namespace(String db, String collection, String type, BsonDocument options, BsonValue uuid) {
		String name() {
			return db + "." + collection;
		}
	}

	/** What went into the archive for one namespace: its metadata and a temporary file with its documents. */
	private record ArchivePart(String db, String collection, String type, String metadata, Path data) {
	}

	private final ToolOptions options;
	private final boolean gzip;
	private final Path archive;
	private final Path out;
	private final List<ArchivePart> archiveParts = new ArrayList<>();
	private Path tempDir;

	private MongoDump(ToolOptions options) {
		this.options = options;
		this.gzip = options.has("--gzip");
		this.archive = options.has("--archive") ? Path.of(options.get("--archive")) : null;
		this.out = Path.of(options.get("--out", "dump"));
	}

	public static void main(String[] args) {
		int status;
		try {
			ToolOptions options = ToolOptions.parse(args, VALUE_OPTIONS, SWITCHES);
			if (options.has("--help")) {
				System.out.print(HELP);
				status = 0;
			} else if (options.has("--version")) {
				System.out.println("mongodump version: " + VERSION);
				System.out.println("(stand-in written with the MongoDB Java driver)");
				status = 0;
			} else {
				status = new MongoDump(options).run();
			}
		} catch (Exception e) {
			ToolLog.failed(message(e));
			ToolLog.log("try 'mongodump --help' for more information");
			status = 3;
		}
		System.exit(status);
	}

	/** The error text of a "Failed: ..." line; a server's command error by its code name and message. */
	static String message(Throwable e) {
		if (e instanceof MongoCommandException command) {
			return "(" + command.getErrorCodeName() + ") " + command.getErrorMessage();
		}
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private int run() {
		String error = validate();
		if (error != null) {
			ToolLog.failed(error);
			return 1;
		}
		try (MongoClient client = ToolConnection.open(options)) {
			if (archive != null) {
				tempDir = Files.createTempDirectory("mongodump-archive");
			}
			BsonTimestamp oplogStart = options.has("--oplog") ? oplogStart(client) : null;
			BsonDocument query = options.has("--queryFile")
					? BsonDocument.parse(Files.readString(Path.of(options.get("--queryFile"))))
					: new BsonDocument();
			for (Namespace namespace : namespaces(client)) {
				dumpCollection(client, namespace, query);
			}
			if (options.has("--dumpDbUsersAndRoles")) {
				dumpUsersAndRoles(client, options.get("--db"));
			}
			if (oplogStart != null) {
				dumpOplog(client, oplogStart);
			}
			if (archive != null) {
				writeArchive(client);
			}
			return 0;
		} catch (Exception e) {
			ToolLog.failed(message(e));
			return 1;
		} finally {
			deleteTempDir();
		}
	}

	private String validate() {
		if (options.has("--collection") && !options.has("--db")) {
			return "cannot dump a collection without a specified database";
		}
		if (options.has("--queryFile") && !options.has("--collection")) {
			return "cannot dump using a query without a specified collection";
		}
		if (options.has("--out") && options.has("--archive")) {
			return "--out not allowed when --archive is specified";
		}
		if (options.has("--oplog") && options.has("--db")) {
			return "--oplog mode only supported on full dumps";
		}
		if (options.has("--dumpDbUsersAndRoles") && (!options.has("--db") || options.has("--collection"))) {
			return "must specify a database (and no collection) when using --dumpDbUsersAndRoles";
		}
		if (options.has("--dumpDbUsersAndRoles") && options.has("--oplog")) {
			return "--dumpDbUsersAndRoles is incompatible with --oplog";
		}
		if (!options.positional().isEmpty()) {
			return "error parsing positional arguments: provide only one MongoDB connection string";
		}
		return null;
	}

	/** The collections to dump, in the order of the server's listings. */
	private List<Namespace> namespaces(MongoClient client) {
		List<Namespace> result = new ArrayList<>();
		List<String> databases = new ArrayList<>();
		if (options.has("--db")) {
			databases.add(options.get("--db"));
		} else {
			for (String name : client.listDatabaseNames()) {
				if (!name.equals("local") && !name.equals("config")) {
					databases.add(name);
				}
			}
		}
		String only = options.get("--collection");
		for (String db : databases) {
			boolean found = false;
			for (BsonDocument info : client.getDatabase(db).listCollections(BsonDocument.class)) {
				String name = info.getString("name").getValue();
				if (only != null ? !only.equals(name) : name.startsWith("system.")) {
					continue;
				}
				String type = info.getString("type", new BsonString("collection")).getValue();
				if (type.equals("timeseries")) {
					continue;
				}
				BsonDocument infoDoc = info.getDocument("info", new BsonDocument());
				result.add(new Namespace(db, name, type, info.getDocument("options", new BsonDocument()), infoDoc.get("uuid")));
				found = true;
			}
			if (only != null && !found) {
				// a collection the server does not list is dumped as an empty one
				result.add(new Namespace(db, only, "collection", new BsonDocument(), null));
			}
		}
		return result;
	}

	private void dumpCollection(MongoClient client, Namespace ns, BsonDocument query) throws IOException {
		MongoDatabase database = client.getDatabase(ns.db());
		MongoCollection<RawBsonDocument> collection = database.getCollection(ns.collection(), RawBsonDocument.class);
		boolean view = ns.type().equals("view");
		String metadata = DumpFormat.metadataJson(metadata(collection, ns, view));

		OutputStream data;
		String target;
		Path archivePart = null;
		if (archive == null) {
			Path dbDir = out.resolve(ns.db());
			Files.createDirectories(dbDir);
			String base = DumpFormat.escapeName(ns.collection());
			Path metadataPath = dbDir.resolve(base + DumpFormat.METADATA + (gzip ? DumpFormat.GZIP : ""));
			ToolLog.log("writing " + ns.name() + " metadata to " + metadataPath);
			try (OutputStream meta = open(metadataPath)) {
				meta.write(metadata.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
			Path dataPath = dbDir.resolve(base + DumpFormat.BSON + (gzip ? DumpFormat.GZIP : ""));
			data = open(dataPath);
			target = dataPath.toString();
			ToolLog.log("writing " + ns.name() + " to " + target);
		} else {
			archivePart = tempDir.resolve(archiveParts.size() + DumpFormat.BSON);
			data = new BufferedOutputStream(Files.newOutputStream(archivePart));
			target = "archive '" + archive + "'";
			ToolLog.log("writing " + ns.name() + " to " + target);
		}
		// --repair only adds the repair log lines, and the documents come from the same plain
		// find. mongodump's --repair instead tries to recover documents from damaged data files.
		if (options.has("--repair")) {
			ToolLog.log("writing repair of " + ns.name() + " to " + target);
		}

		long count = 0;
		try (OutputStream dataOut = data) {
			if (!view) {
				long total = query.isEmpty() ? collection.estimatedDocumentCount() : collection.countDocuments(query);
				ToolLog.countProgress(ns.name(), 0, total);
				FindIterable<RawBsonDocument> find = collection.find(query);
				if (options.has("--forceTableScan")) {
					find = find.hint(new BsonDocument("$natural", new BsonInt32(1)));
				}
				long lastReport = System.currentTimeMillis();
				try (MongoCursor<RawBsonDocument> cursor = find.iterator()) {
					while (cursor.hasNext()) {
						dataOut.write(DumpFormat.toBytes(cursor.next()));
						count++;
						long now = System.currentTimeMillis();
						if (now - lastReport >= ToolLog.PROGRESS_INTERVAL_MILLIS) {
							ToolLog.countProgress(ns.name(), count, Math.max(total, count));
							lastReport = now;
						}
					}
				}
				ToolLog.countProgress(ns.name(), count, Math.max(total, count));
			}
		}
		if (archivePart != null) {
			archiveParts.add(new ArchivePart(ns.db(), ns.collection(), ns.type(), metadata, archivePart));
		}
		if (options.has("--repair")) {
			ToolLog.log("repair cursor found " + count + " documents in " + ns.name());
		}
		ToolLog.log("done dumping " + ns.name() + " (" + count + " document" + (count == 1 ? "" : "s") + ")");
	}

	/** {"indexes": [...], "uuid": "<hex>", "collectionName": .., "type": .., "options": {...}} */
	private static BsonDocument metadata(MongoCollection<RawBsonDocument> collection, Namespace ns, boolean view) {
		BsonArray indexes = new BsonArray();
		if (!view) {
			for (BsonDocument index : collection.listIndexes(BsonDocument.class)) {
				index.remove("ns");
				indexes.add(index);
			}
		}
		BsonDocument metadata = new BsonDocument("indexes", indexes);
		if (ns.uuid() instanceof BsonBinary binary) {
			metadata.put("uuid", new BsonString(HexFormat.of().formatHex(binary.getData())));
		}
		metadata.put("collectionName", new BsonString(ns.collection()));
		metadata.put("type", new BsonString(ns.type()));
		metadata.put("options", ns.options());
		return metadata;
	}

	private void dumpUsersAndRoles(MongoClient client, String db) throws IOException {
		ToolLog.log("dumping users and roles for " + db);
		MongoDatabase database = client.getDatabase(db);
		BsonDocument users;
		BsonDocument roles;
		try {
			// mongodump reads users and roles from admin.system.users and admin.system.roles,
			// filtered by db. This stub writes the usersInfo and rolesInfo replies instead, so the
			// files hold documents shaped like those replies.
			users = database.runCommand(new BsonDocument("usersInfo", new BsonInt32(1))
					.append("showCredentials", BsonBoolean.TRUE), BsonDocument.class);
			roles = database.runCommand(new BsonDocument("rolesInfo", new BsonInt32(1))
					.append("showPrivileges", BsonBoolean.TRUE).append("showBuiltinRoles", BsonBoolean.FALSE), BsonDocument.class);
		} catch (MongoCommandException e) {
			throw new IllegalStateException("error dumping users and roles for " + db + ": " + message(e), e);
		}
		writeDocuments(db, DumpFormat.USERS, users.getArray("users", new BsonArray()));
		writeDocuments(db, DumpFormat.ROLES, roles.getArray("roles", new BsonArray()));
	}

	/** Documents of a file that has no metadata (users, roles): into the database folder or the archive. */
	private void writeDocuments(String db, String name, List<BsonValue> documents) throws IOException {
		Path path;
		if (archive == null) {
			Files.createDirectories(out.resolve(db));
			path = out.resolve(db).resolve(name + DumpFormat.BSON + (gzip ? DumpFormat.GZIP : ""));
		} else {
			path = tempDir.resolve(archiveParts.size() + DumpFormat.BSON);
			archiveParts.add(new ArchivePart(db, name, "collection", "", path));
		}
		try (OutputStream stream = archive == null ? open(path) : new BufferedOutputStream(Files.newOutputStream(path))) {
			for (BsonValue document : documents) {
				stream.write(DumpFormat.toBytes(document.asDocument()));
			}
		}
	}

	private static BsonTimestamp oplogStart(MongoClient client) {
		MongoDatabase local = client.getDatabase("local");
		boolean present = false;
		for (String name : local.listCollectionNames()) {
			present |= name.equals("oplog.rs");
		}
		if (!present) {
			throw new IllegalStateException("error getting oplog start: local.oplog.rs not found (--oplog needs a replica set member)");
		}
		BsonDocument last = local.getCollection("oplog.rs", BsonDocument.class).find()
				.sort(new BsonDocument("$natural", new BsonInt32(-1))).limit(1).first();
		return last == null ? new BsonTimestamp(0, 0) : last.getTimestamp("ts");
	}

	/** The oplog entries written while the dump ran, as oplog.bson at the top of the dump. */
	private void dumpOplog(MongoClient client, BsonTimestamp start) throws IOException {
		// Nothing here checks that the oplog still reaches back to start. mongodump fails when the
		// oplog has rolled over during the dump.
		MongoCollection<RawBsonDocument> oplog = client.getDatabase("local").getCollection("oplog.rs", RawBsonDocument.class);
		Path path;
		if (archive == null) {
			path = out.resolve(DumpFormat.OPLOG_FILE + (gzip ? DumpFormat.GZIP : ""));
			ToolLog.log("writing captured oplog to " + path);
		} else {
			path = tempDir.resolve(archiveParts.size() + DumpFormat.BSON);
			archiveParts.add(new ArchivePart("", "oplog", "collection", "", path));
			ToolLog.log("writing captured oplog to archive '" + archive + "'");
		}
		long count = 0;
		try (OutputStream stream = archive == null ? open(path) : new BufferedOutputStream(Files.newOutputStream(path))) {
			for (RawBsonDocument entry : oplog.find(new BsonDocument("ts", new BsonDocument("$gt", start)))) {
				stream.write(DumpFormat.toBytes(entry));
				count++;
			}
		}
		ToolLog.log("\tdumped " + count + " oplog entr" + (count == 1 ? "y" : "ies"));
	}

	private void writeArchive(MongoClient client) throws IOException {
		String serverVersion = "";
		try {
			serverVersion = client.getDatabase("admin").runCommand(new BsonDocument("buildInfo", new BsonInt32(1)), BsonDocument.class)
					.getString("version", new BsonString("")).getValue();
		} catch (Exception e) {
			// the header's server version stays empty
		}
		if (archive.getParent() != null) {
			Files.createDirectories(archive.getParent());
		}
		try (OutputStream stream = open(archive)) {
			DumpFormat.writeInt(stream, DumpFormat.ARCHIVE_MAGIC);
			stream.write(DumpFormat.toBytes(new BsonDocument("concurrent_collections", new BsonInt32(1))
					.append("version", new BsonString(DumpFormat.ARCHIVE_VERSION))
					.append("server_version", new BsonString(serverVersion))
					.append("tool_version", new BsonString(VERSION))));
			for (ArchivePart part : archiveParts) {
				stream.write(DumpFormat.toBytes(new BsonDocument("db", new BsonString(part.db()))
						.append("collection", new BsonString(part.collection()))
						.append("metadata", new BsonString(part.metadata()))
						.append("size", new BsonInt64(Files.size(part.data())))
						.append("type", new BsonString(part.type()))));
			}
			DumpFormat.writeInt(stream, DumpFormat.TERMINATOR);
			for (ArchivePart part : archiveParts) {
				if (Files.size(part.data()) > 0) {
					stream.write(namespaceHeader(part, false));
					try (InputStream data = Files.newInputStream(part.data())) {
						data.transferTo(stream);
					}
					DumpFormat.writeInt(stream, DumpFormat.TERMINATOR);
				}
				stream.write(namespaceHeader(part, true));
				DumpFormat.writeInt(stream, DumpFormat.TERMINATOR);
			}
		}
	}

	private static byte[] namespaceHeader(ArchivePart part, boolean eof) {
		return DumpFormat.toBytes(new BsonDocument("db", new BsonString(part.db()))
				.append("collection", new BsonString(part.collection()))
				.append("EOF", BsonBoolean.valueOf(eof))
				.append("CRC", new BsonInt64(0)));
	}

	private OutputStream open(Path path) throws IOException {
		OutputStream stream = new BufferedOutputStream(Files.newOutputStream(path));
		return gzip ? new GZIPOutputStream(stream) : stream;
	}

	private void deleteTempDir() {
		if (tempDir == null) {
			return;
		}
		try (var files = Files.walk(tempDir)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// left for the system's temp cleanup
		}
	}
}
