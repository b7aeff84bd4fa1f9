/*
 * Builds a tree of cancelable progress timers that mirrors a dump-tool export, then hands the
 * timers and the configured tool command to the import/export service on a background thread.
 * start resolves an authenticated connection and builds the command from the export options. It
 * then picks one of three scopes: every non-empty database, one database, or one collection.
 * exportDatabases, exportDatabase and exportCollection create child timers, give each the file or
 * archive path it writes to, and collect them in a map keyed by joined database and collection
 * names. runSink wraps the command and map in ExportNames and runs it, and the query-file option's
 * file is deleted on completion or on a failure that reaches the catch block.
 */
package t3.utils.export.sink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.cyretor.DumpClient;
import app.cyretor.ToolCommandBuilder;
import app.cyretor.ToolOption;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection3;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.connman.cache.Connector;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;
import t3.utils.importexport.ExportNames;
import t3.utils.importexport.ImportExportService;

public class BsonExportJob  {

	private final DumpClient client;
	private final ExportOptions options;
	private final Connection4 connection;

	public BsonExportJob(DumpClient client, Connection4 connection, ExportOptions options) {
		this.client = client;
		this.options = options;
		this.connection = connection;
	}

	/**
	 * Creates one collection's child timer and sets its path. In archive mode every collection
	 * shares the archive path; otherwise the path is dbPath/collection.bson, with ".gz" appended
	 * when the GZIP option is present. For example, dbPath "out/shop", collection "orders" and
	 * GZIP set give "out/shop/orders.bson.gz".
	 */
	private ElapsedTimer exportCollection(OperationController controller, ElapsedTimer parent, StyledString collection, String dbPath) {
		ElapsedTimer bsonOperation = controller.createTaskBuilder().child(parent).withTitle(collection).
						withStyle(ProgressStyle.ADD_PROGRESS_AT_END).cancelable(true).build();
		try {
			bsonOperation.setPath(Paths.get(
							options.isArchive() ? dbPath : dbPath + File.separator + collection + ".bson" + (options.findOption(ToolOption.GZIP).isPresent() ? ".gz" : "")
			));
		}catch (InvalidPathException e1) {
			Logger.error(e1);
			bsonOperation.fail("", new Exception("Collection or database name contains reserved OS characters."));
		} catch (Exception e1) {
			Logger.error(e1);
		}
		return bsonOperation;
	}

	/**
	 * Creates the database's parent timer and one child timer per collection. The parent's path is
	 * the output path itself in archive mode, otherwise output/databaseName. The parent timer is
	 * not returned, but the children in the map are attached to it.
	 */
	private Map exportDatabase(OperationController controller, ElapsedTimer parent, String databaseName, List collections, boolean exportUsers, String valueProperty) {
		Map operationMap = new HashMap<>();
		ElapsedTimer bsonParent = controller.createTaskBuilder().child(parent).named(databaseName).withStyle(
						ProgressStyle.PROGRESS_IN_TITLE, ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).cancelable(true).build();
		String path = valueProperty;
		if (!options.isArchive())
			path = valueProperty + File.separator + databaseName;
		bsonParent.setPath(Paths.get(path));
		// The list must hold Strings; any other element type fails the cast here.
		for (String collection : (List<String>) collections) {
			operationMap.put(ExportNames.joinName(databaseName, collection),
							exportCollection(controller, bsonParent, Connection2.styledLookup(connection, databaseName, collection), path)
			);
		}
		// The users-and-roles timer gets no path and shows "In progress..." as soon as it is
		// created.
		if (exportUsers) {
			String sourceName = ExportNames.userRolesCollection(databaseName);
			ElapsedTimer op = controller.createTaskBuilder().child(bsonParent).named("User & Roles").
							withStyle(ProgressStyle.ADD_PROGRESS_AT_END).cancelable(true).build();
			op.setStatus("In progress...");
			operationMap.put(sourceName, op);
		}
		return operationMap;
	}

	/**
	 * Sets the root path, then builds each database's timers in the map's iteration order. Users
	 * and roles are never requested on this path.
	 */
	private Map exportDatabases(OperationController controller, ElapsedTimer operation, Map databaseCollectionMap, boolean exportOplog, String valueProperty) {
		operation.setPath(Paths.get(valueProperty));
		

		Map operationMap = new HashMap<>();
		for (Map.Entry databaseMap: ((Set<Map.Entry>) databaseCollectionMap.entrySet())) {
			String databaseName = (String) databaseMap.getKey();
			// The client property is unboxed, so it must resolve to a non-null Boolean; when it is
			// true, the "local" database gets no timers.
			if ((boolean)client.getProperty("isLocalExcludedFromFullExport", Boolean.class) && databaseName.equals("local"))
				continue;
			List collections = (List) databaseMap.getValue();
			operationMap.putAll(exportDatabase(controller, operation, databaseName, 
							collections, false, valueProperty));
		}
		// The oplog timer hangs directly under the root and has no path of its own.
		if (exportOplog) {
			ElapsedTimer op = controller.createTaskBuilder().child(operation).named("Oplog").
							withStyle(ProgressStyle.PROGRESS_IN_TITLE, ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).cancelable(true).build();
			op.setStatus("In progress...");
			operationMap.put(ExportNames.oplogCollectionName(), op);
		}
		return operationMap;
	}

	/**
	 * Blocks on each database's future in turn, so names are fetched one database at a time.
	 * LinkedHashMap keeps the input order, and an exception from get aborts start and reaches
	 * onError.
	 */
	private Map fetchCollections(Connection3 con, List databases) throws Exception {
		Map databaseCollectionMap = new LinkedHashMap();
		for (String named : (List<String>) databases) {
			databaseCollectionMap.put(named, con.getCollectionNamesFuture(named, true, true).get());
		}
		return databaseCollectionMap;
	}

	/**
	 * Returns at once, and all work runs on a NamedThread. fgThread is passed on to the connection
	 * preparation.
	 */
	public void start(ImportExportService service, Connector connector, OperationController controller, ElapsedTimer operation,
	                   Consumer onError, boolean fgThread) {
		new NamedThread(() -> {
			try {
				
				Connection4 targetConnection = ConnectionManager2.getInstance().prepareConnectionFlag(
								this.connection,
								AppWindow.getShell(), fgThread
				);
				// A null connection is reported as an authentication failure through the catch
				// block below.
				if (null == targetConnection)
					throw new Exception("Authentication failed");
				ToolCommandBuilder cyreTor = client.newCommand(targetConnection);

				cyreTor.addOptions(options.getOptions());
				Connection3 dbConnection = ConnectionProviders.createProvider(targetConnection, connector).getConnection();

				Map databaseCollectionMap = new LinkedHashMap();
				Map operationMap = new HashMap();
				// The output path comes from the ARCHIVE option in archive mode, otherwise from
				// OUT. That option must be present, because get on an empty Optional throws and
				// the job ends in onError.
				String path = options.isArchive() ? options.findOption(ToolOption.ARCHIVE).get().getValue() :
					options.findOption(ToolOption.OUT).get().getValue();
				// Scopes are checked in order: no database means all non-empty databases,
				// isDatabase means a single database, and otherwise a single collection is
				// exported.
				if (options.hasNoDatabase()) {
					databaseCollectionMap.putAll(fetchCollections(dbConnection, dbConnection.getNonEmptyDatabases()));
					operationMap.putAll(exportDatabases(controller, operation, databaseCollectionMap,
									cyreTor.isSet(ToolOption.OPLOG), path));
					runSink(service, cyreTor, operationMap, operation);
				} else if (options.isDatabase()) {
					databaseCollectionMap.putAll(fetchCollections(dbConnection, Collections.singletonList(options.getDatabase())));
					String databaseName = options.getDatabase();
					List collections = (List) databaseCollectionMap.get(databaseName);
					operationMap.putAll(exportDatabase(controller, operation, databaseName, collections,
									cyreTor.isSet(ToolOption.DUMP_DB_USERS_AND_ROLES), path));
					runSink(service, cyreTor, operationMap, operation);
				} else {
					// The single-collection case does no server lookup; it uses only the database
					// and collection named in the options.
					databaseCollectionMap.put(options.getDatabase(), Collections.singletonList(options.getCollection()));
					operation.setPath(Paths.get(path));
					String databaseName = options.getDatabase();
					String collectionName = options.getCollection();
					// Builds the database timer here, as exportDatabase does, but titles it with
					// formatDatabaseName and labels the collection with getStyledFieldLabel.
					ElapsedTimer bsonParent = controller.createTaskBuilder().child(operation).withTitle(Connection3.formatDatabaseName(dbConnection, databaseName)).
									withStyle(ProgressStyle.PROGRESS_IN_TITLE, ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).cancelable(true).build();
					String newPath = path;
					if (!options.isArchive())
						newPath = path + File.separator + databaseName;

					bsonParent.setPath(Paths.get(newPath));
					operationMap.put(ExportNames.joinName(databaseName, collectionName),
									exportCollection(controller, bsonParent, Connection3.getStyledFieldLabel(dbConnection, databaseName, options.getCollection()), newPath)
					);
					runSink(service, cyreTor, operationMap, operation);
				}
			} catch (Exception e) {
				deleteQueryFile();
				onError.accept(e);
			}
		}, "BsonWriter::getBackgroundOperations").start();
	}
	
	/**
	 * deleteQueryFile is registered as a completion handler before the operation runs, so the
	 * temporary query file is removed once the export finishes.
	 */
	private void runSink(ImportExportService service, ToolCommandBuilder cyreTor, Map operationMap, ElapsedTimer operation) {
		ExportNames operationToFileSystemMap = new ExportNames(cyreTor, operationMap, operation);
		operationToFileSystemMap.addCompletionHandler(this::deleteQueryFile);
		service.runOperation(operationToFileSystemMap, operation);
	}
	
	/**
	 * Deletes the file named by the QUERY_FILE option, if that option is set. Failures, including
	 * a file that is already gone, are only logged as warnings, so both the completion path and
	 * the error path can call this without throwing.
	 */
	private void deleteQueryFile() {
		if (options.findOption(ToolOption.QUERY_FILE).isPresent()) {
			String path = options.findOption(ToolOption.QUERY_FILE).get().getValue();
			try {
				Files.delete(Paths.get(path));
				Logger.debug("Deleted temporary {0}: {1}", ToolOption.QUERY_FILE.getFlag(), path);
			} catch (IOException ex) {
				Logger.warn(ex, "Failed to delete temporary {0}: {1}", ToolOption.QUERY_FILE.getFlag(), path);
			}
		}
	}
}
