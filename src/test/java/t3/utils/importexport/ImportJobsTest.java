/*
 * Runs import jobs through ImportExportService against the server that LaunchedApp starts, and
 * drives the import tabs that the Collection menu opens. startServer starts the program once,
 * seeds shop.orders, saves a connection and builds the service. The job tests build units aimed at
 * collections of database shop, often passing them through their saved task's copy, and wait for
 * the job through run or by polling the job's root timer. The tab tests select shop.orders, answer
 * the Import dialog and then work the SWT widgets of the new tab. All tests share the static
 * server, service and operation controller, so tab and task counts are taken before each action.
 */
package t3.utils.importexport;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.task2.BsonFolderImportTask;
import app.task2.CsvImportTask;
import app.task2.JsonImportTask;
import app.utils.connman.Connection4;
import app.utils.connman.DefaultConnectionInfoLookup;
import app.utils.export.ConflictPolicy;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import app.utils.export.jsonimport.CsvImportTab;
import app.utils.export.jsonimport.JsonImportTab;
import app.utils.gui.TextFieldHolder;
import app.utils.FileLocation;
import app.utils.settings.AppProperties;
import t3.utils.connman.cache.Connector;
import t3.utils.connman.cache.DirectConnector;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolSource;

/**
 * Import jobs as the import tabs build them (through their saved tasks), run by the import/export service against the
 * MongoDB stand-in of the program as the launcher builds it (LaunchedApp); the import tabs opened from its menu.
 */
class ImportJobsTest {
	/**
	 * Set in startServer; its id is what every ImportTarget and the default connection lookup
	 * resolve.
	 */
	static Connection4 connection;
	static ImportExportService service;
	/**
	 * Its listener ignores task updates; the broken-file test reads its task list to find the
	 * job's root timer.
	 */
	static OperationController operations = new OperationController(t -> {});
	/** The services the main window hands in, but connecting without the window's connection tree. */
	static ServiceFactory services = new DefaultServiceFactory() {
		@Override
		public Connector createConnection() {
			// A direct connector, so jobs open their own connection instead of going through the
			// window's connection tree.
			return new DirectConnector();
		}
	};

	@BeforeAll
	static void startServer() throws Exception {
		// Must run first, because client, shell and connectSaved below all depend on the launched
		// program.
		start();
		// a collection to select in the connection tree, and the connection saved in the connection manager
		client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		connection = connectSaved("test");
		// Sources find the saved connection through the default lookup, as the launcher wires
		// them.
		service = new ImportExportService(operations, DefaultConnectionInfoLookup.getLookup(), () -> null);
	}

	/**
	 * Submits the job and blocks on a latch that the completion callback counts down, for up to
	 * 120 s, then returns the target collection so callers can check what was written.
	 */
	static MongoCollection<Document> run(ImportJob job, String collection) throws InterruptedException {
		CountDownLatch finished = new CountDownLatch(1);
		service.runImport(job, services, finished::countDown, true);
		assertTrue(finished.await(120, TimeUnit.SECONDS), "import did not finish");
		return client.getDatabase("shop").getCollection(collection);
	}

	static ImportTarget target(String collection) {
		// Every unit writes into database shop on the saved connection, replacing documents that
		// already exist.
		return new ImportTarget(connection.getId(), "shop", collection, ConflictPolicy.OVERWRITE_EXISTING);
	}

	@Test
	void importsJsonFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.json");
		// Two lines, one document each; the second carries an array so the test can check that
		// nested values survive the import.
		Files.writeString(file, "{\"_id\": 1, \"item\": \"pen\", \"qty\": 5}\n{\"_id\": 2, \"item\": \"ink\", \"tags\": [\"a\", \"b\"]}\n");
		JsonImportUnit unit = new JsonImportUnit(false, target("fromJson"), FileContentSource.fromPath(file));
		// The job is taken from a copy of its task, so it runs in the form a saved task restores,
		// not as built here.
		ImportJob job = ((JsonImportTask) new JsonImportTask("orders", new ImportJob(new ArrayList<>(List.of(unit)))).copy()).getImportJob();
		MongoCollection<Document> imported = run(job, "fromJson");
		assertEquals(2, imported.countDocuments());
		assertEquals(List.of("a", "b"), imported.find(new Document("_id", 2)).first().getList("tags", String.class));
	}

	@Test
	void validatedJsonImportWritesNothingFromABrokenFile(@TempDir Path dir) throws Exception {
		Path good = dir.resolve("good.json");
		Files.writeString(good, "{\"_id\": 1, \"item\": \"pen\"}\n");
		// A first validated import of one good document gives the count that the broken file must
		// leave unchanged.
		MongoCollection<Document> imported = run(new ImportJob(new ArrayList<>(List.of(new JsonImportUnit(true, target("validated"), FileContentSource.fromPath(good))))), "validated");
		assertEquals(1, imported.countDocuments());

		Path broken = dir.resolve("broken.json");
		// The first line is valid (_id 2), but the second has no value after item, so the file as
		// a whole is invalid.
		Files.writeString(broken, "{\"_id\": 2, \"item\": \"ink\"}\n{\"_id\": 3, \"item\": }\n");
		int before = operations.getTasks().size();
		service.runImport(new ImportJob(new ArrayList<>(List.of(new JsonImportUnit(true, target("validated"), FileContentSource.fromPath(broken))))), services, () -> {}, true);
		List tasks = operations.getTasks();
		// The index is the number of tasks this run added, less one: with 3 tasks before and 4
		// after, it picks index 0.
		ElapsedTimer root = (ElapsedTimer) tasks.get(tasks.size() - before - 1);
		// Polls up to 1200 × 100 ms, which is 120 s, the same limit as run.
		for (int i = 0; i < 1200 && !root.isFinished(); i++) {
			Thread.sleep(100);
		}
		assertTrue(root.isFinished() && !root.isSucceeded(), "the broken file must fail the import");
		// Still 1: even the valid line before the broken one was not written.
		assertEquals(1, imported.countDocuments());
	}

	@Test
	void validatedJsonImportReadsACharacterAcrossTheFirst64KiB(@TempDir Path dir) throws Exception {
		// a no-break space before the second document, its two UTF-8 bytes on either side of the first 64 KiB read
		String first = "{\"_id\": 1, \"note\": \"" + "x".repeat(65535 - 23) + "\"}\n";
		Path file = dir.resolve("long.json");
		// Written as UTF-8, so the no-break space takes bytes 65535 and 65536: the first byte ends
		// the first 64 KiB and the second begins the next read.
		Files.writeString(file, first + "\u00A0{\"_id\": 2, \"item\": \"ink\"}\n");
		MongoCollection<Document> imported = run(new ImportJob(new ArrayList<>(List.of(new JsonImportUnit(true, target("validatedLong"), FileContentSource.fromPath(file))))), "validatedLong");
		// Two documents means the character split across the reads was decoded whole and the
		// second document was still parsed.
		assertEquals(2, imported.countDocuments());
	}

	@Test
	void importsCsvFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.csv");
		Files.writeString(file, "item,qty\npen,5\nink,2\npad,7\n");
		// Default CSV options: the first line supplies the field names item and qty.
		CsvImportUnit unit = new CsvImportUnit(target("fromCsv"), FileContentSource.fromPath(file), new CsvOptions());
		ImportJob job = ((CsvImportTask) new CsvImportTask("orders", new ImportJob(new ArrayList<>(List.of(unit)))).copy()).getImportJob();
		MongoCollection<Document> imported = run(job, "fromCsv");
		assertEquals(3, imported.countDocuments());
		Object qty = imported.find(new Document("item", "ink")).first().get("qty");
		// without a type mapping in the tab, CSV values stay text
		assertEquals("2", String.valueOf(qty));
	}

	@Test
	void importTabsFromTheMenuAreTitledByTheirImport() {
		// Collection > Import..., JSON, CSV and SQL, on a selected collection
		select("shop", "orders");
		for (String format : List.of("JSON", "CSV", "SQL")) {
			// answer is registered before menu opens the Import dialog, so it is ready when the
			// dialog appears; it picks the format's button.
			answer("Import", "Finish", s -> press(button(s, format)));
			menu("Collection/Import...");
		}
		// the SQL tab once its import target is connected
		waitFor(() -> find(shell, SqlImportTab.class, t -> t.getConnection() != null) != null, 20);
		// Gathers the tab titles of every CTabFolder in the window.
		List<String> titles = findAll(shell, CTabFolder.class).stream().flatMap(f -> List.of(f.getItems()).stream()).map(i -> i.getText()).toList();
		assertTrue(titles.containsAll(List.of("JSON Import", "CSV Import", "SQL Import")), titles.toString());
	}

	@Test
	void jsonTabInsertionModeChosenRowAfterRowLeavesOneDropDown() {
		// Collection > Import... > JSON, two sources pasted from the clipboard
		int before = findAll(shell, JsonImportTab.class).size();
		select("shop", "orders");
		answer("Import", "Finish", s -> press(button(s, "JSON")));
		menu("Collection/Import...");
		waitFor(() -> findAll(shell, JsonImportTab.class).size() > before, 20);
		JsonImportTab tab = findAll(shell, JsonImportTab.class).get(before);
		for (int i = 0; i < 2; i++) {
			// Each paste adds one source row, giving the two rows edited below.
			press(findAll(tab, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
					.filter(t -> t.getText().equals("Paste from clipboard")).findFirst().orElseThrow());
		}
		Table table = find(tab, Table.class, t -> t.getColumnCount() == 5 && t.getColumn(3).getText().equals("Insertion mode"));
		// JFace keeps a column's ViewerColumn under this data key; the viewer is needed to start
		// cell editing.
		ColumnViewer viewer = ((ViewerColumn) table.getColumn(3).getData("org.eclipse.jface.columnViewer")).getViewer();
		// the insertion mode cell of each row edited in turn, Skip chosen from its drop-down
		for (int row = 0; row < 2; row++) {
			// Opens the cell editor of column 3 for the row's model element.
			viewer.editElement(((List<?>) viewer.getInput()).get(row), 3);
			pump(100);
			List<CCombo> combos = findAll(table, CCombo.class);
			// The newest CCombo is the editor just opened.
			CCombo combo = combos.get(combos.size() - 1);
			combo.select(combo.indexOf(ConflictPolicy.SKIP.toLongDescription()));
			// SWT's select does not send a Selection event, so the event is sent by hand for the
			// editor to apply the choice.
			combo.notifyListeners(SWT.Selection, new Event());
			assertEquals(ConflictPolicy.SKIP.toLongDescription(), table.getItem(row).getText(3));
		}
		// After both edits only one drop-down remains in the table.
		assertEquals(1, findAll(table, CCombo.class).size());
	}

	@Test
	void csvTabMapsTheColumnsThatSkippingLinesBrings(@TempDir Path dir) throws Exception {
		// a preamble of 101 lines of two values, past the preview's rows, above a header and rows of three
		Path file = dir.resolve("rows.csv");
		// 101 lines of two values, then a header and a row of three.
		Files.writeString(file, "1,2\n".repeat(101) + "item,qty,price\npen,5,1\n");
		int before = findAll(shell, CsvImportTab.class).size();
		select("shop", "orders");
		answer("Import", "Finish", s -> press(button(s, "CSV")));
		menu("Collection/Import...");
		waitFor(() -> findAll(shell, CsvImportTab.class).size() > before, 20);
		CsvImportTab tab = findAll(shell, CsvImportTab.class).get(before);
		press(button(tab, "File"));
		find(tab, Text.class, t -> t.getParent() instanceof TextFieldHolder).setText(file.toString());
		Spinner skip = find(tab, Spinner.class, sp -> sp.getMaximum() == 1000);
		skip.setSelection(101);
		// setSelection sends no Modify event, so the event is sent by hand for the tab to re-read
		// the file after skipping 101 lines.
		skip.notifyListeners(SWT.Modify, new Event());
		// Passes if any table row shows price in its first column, meaning the third column now
		// has a mapping.
		assertTrue(findAll(tab, Table.class).stream().flatMap(t -> Arrays.stream(t.getItems())).anyMatch(i -> i.getText(0).equals("price")),
				"the third column is mapped");
	}

	@Test
	void restoresDumpedCollectionWithMongorestore(@TempDir Path dir) throws Exception {
		// a dump folder as mongodump writes it: the collection's documents, one BSON document after another
		Path bson = Files.createDirectories(dir.resolve("shop")).resolve("orders.bson");
		try (var out = Files.newOutputStream(bson)) {
			for (RawBsonDocument doc : List.of(RawBsonDocument.parse("{_id: 1, item: 'pen'}"), RawBsonDocument.parse("{_id: 2, item: 'ink'}"))) {
				// Writes only the document's own bytes, from offset 0 up to the buffer's remaining
				// count, one document directly after another.
				out.write(doc.getByteBuffer().array(), 0, doc.getByteBuffer().remaining());
			}
		}
		// Preferences: the user's mongorestore, the stand-in of stubs/mongo-tools
		AppProperties.getInstance().putToolSource("mongorestore", ToolSource.USER_SPECIFIED);
		AppProperties.getInstance().setToolLocator("mongorestore", ToolSource.USER_SPECIFIED,
				ToolLocators.createUserSpecified("mongorestore", Path.of("stubs/mongo-tools/bin/mongorestore").toAbsolutePath().toString()));
		// the unit the folder import tab builds for a ticked collection, restored under a new name
		ExportOptions options = new ExportOptions();
		options.addOption(new FileLocation("--db", "shop"));
		// The restore options name shop as the database and restored as the collection, matching
		// the descriptor that maps shop.orders to shop.restored.
		options.addOption(new FileLocation("--collection", "restored"));
		BsonImportUnit unit = new BsonImportUnit(bson, options, List.of(new SourceTargetDescriptor("shop", "orders", "shop", "restored")));
		// Only the connection is set; database, collection and conflict policy stay null, since
		// the options and descriptor carry the target.
		unit.setTarget(new ImportTarget(connection.getId(), null, null, null));
		ImportJob job = ((BsonFolderImportTask) new BsonFolderImportTask("dump", new ImportJob(new ArrayList<>(List.of(unit)))).copy()).getImportJob();
		MongoCollection<Document> restored = run(job, "restored");
		assertEquals(2, restored.countDocuments());
		// The document with _id 2 arrived with its field intact.
		assertEquals("ink", restored.find(new Document("_id", 2)).first().get("item"));
	}
}
