package t3.utils.importexport;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection4;
import app.utils.connman.DefaultConnectionInfoLookup;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import app.task2.ExportTask;
import app.utils.export.FileContentSource;
import app.utils.export.SqlColumnMapping;
import app.utils.settings.AppProperties;
import t3.utils.connman.cache.Connector;
import t3.utils.connman.cache.DirectConnector;
import t3.utils.export.csvoptions.CsvOptionsPanel;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.task.CsvExportUnit;
import t3.utils.export.task.ExcelExport;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.SqlExportUnit;
import t3.utils.export.tree.CsvFieldEntry;
import t3.utils.export.tree.SqlFieldEntry;
import t3.utils.export.task.ExportUnitFactory;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolSource;
import t3.veltavio.tosql.SqlType;

/**
 * Export jobs as the export tab builds them, run by the import/export service against the MongoDB stand-in of the
 * program as the launcher builds it (LaunchedApp).
 */
class ExportJobsTest {
	static Connection4 connection;
	static OperationController operations;
	static ImportExportService service;
	/** The services the main window hands in, but connecting without the window's connection tree. */
	static ServiceFactory services = new DefaultServiceFactory() {
		@Override
		public Connector createConnection() {
			return new DirectConnector();
		}
	};

	@BeforeAll
	static void startServer() throws Exception {
		start();
		client.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("item", "pen").append("qty", 5),
				new Document("_id", 2).append("item", "ink").append("qty", 2),
				new Document("_id", 3).append("item", "pad").append("qty", 7)));
		// before the connection tree first loads shop's collections, whichever case expands it first
		client.getDatabase("shop").getCollection("nested").insertOne(new Document("_id", 1)
				.append("customer", new Document("name", "ann").append("address", new Document("city", "Oslo")))
				.append("tags", List.of("red", "blue")));
		// saved in the connection manager, as the export of a collection selected in the connection tree needs
		connection = connectSaved("test");
		operations = new OperationController(t -> {});
		// as the launcher does at start: sources find their connection through the default lookup
		service = new ImportExportService(operations, DefaultConnectionInfoLookup.getLookup(), () -> null);
	}

	/** A unit of the given format for the collection shop.orders, written to the given file (the unit tab's default). */
	static ExportItem unit(ExportFormat format, Path file) {
		ExportItem unit = ExportUnitFactory.create(new WholeCollectionSource(connection.getId(), "shop", "orders"), format);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(file)));
		return unit;
	}

	/** Runs the unit as its saved export task does (the task's map round trip), and waits for the job. */
	static ElapsedTimer export(ExportItem unit) throws InterruptedException {
		ExportJob job = ((ExportTask) ExportTask.create("orders", new ExportJob(new ExportOptions(), List.of(unit))).copy()).getExportJob();
		int before = operations.getTasks().size();
		service.runExport(job, services, true);
		List tasks = operations.getTasks();
		ElapsedTimer root = (ElapsedTimer) tasks.get(tasks.size() - before - 1);
		for (int i = 0; i < 300 && !root.isFinished(); i++) {
			Thread.sleep(100);
		}
		assertTrue(root.isFinished(), "export did not finish");
		return root;
	}

	@Test
	void exportsCollectionToJson(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.json");
		ElapsedTimer root = export(unit(ExportFormat.JSON, file));
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		String json = Files.readString(file);
		assertTrue(json.contains("\"pen\"") && json.contains("\"ink\"") && json.contains("\"pad\""), json);
		assertEquals(3, json.split("\"item\"").length - 1, json);
	}

	@Test
	void exportsCollectionToCsv(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.csv");
		CsvExportUnit unit = (CsvExportUnit) unit(ExportFormat.CSV, file);
		// the columns the field scan of the unit's tab ticks
		unit.getCsvOptions().fields = CsvFieldEntry.fromMap(Map.of("treeEntries", List.of(
				Map.of("path", "item", "isChecked", true), Map.of("path", "qty", "isChecked", true))));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		List<String> lines = Files.readAllLines(file);
		assertEquals(4, lines.size(), String.join("\n", lines));
		assertTrue(lines.get(0).contains("item") && lines.get(0).contains("qty"), lines.get(0));
		assertTrue(lines.get(2).contains("ink") && lines.get(2).contains("2"), lines.get(2));
	}

	@Test
	void exportsCollectionToSql(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.sql");
		SqlExportUnit unit = (SqlExportUnit) unit(ExportFormat.SQL, file);
		unit.getSqlOptions().tableName = "orders";
		unit.getSqlOptions().fields = SqlFieldEntry.fromMap(Map.of("treeEntries", List.of(
				Map.of("path", "item", "isChecked", true, "mapping", new SqlColumnMapping("item", SqlType.TEXT).toMap()),
				Map.of("path", "qty", "isChecked", true, "mapping", new SqlColumnMapping("qty", SqlType.INT32).toMap()))));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		String sql = Files.readString(file);
		assertTrue(sql.contains("CREATE TABLE"), sql);
		assertEquals(3, sql.split("INSERT INTO").length - 1, sql);
		assertTrue(sql.contains("'pad'") && sql.contains("`qty`"), sql);
	}

	@Test
	void dumpsCollectionWithMongodump(@TempDir Path dir) throws Exception {
		// Preferences: the user's mongodump, the stand-in of stubs/mongo-tools
		AppProperties.getInstance().putToolSource("mongodump", ToolSource.USER_SPECIFIED);
		AppProperties.getInstance().setToolLocator("mongodump", ToolSource.USER_SPECIFIED,
				ToolLocators.createUserSpecified("mongodump", Path.of("stubs/mongo-tools/bin/mongodump").toAbsolutePath().toString()));
		ElapsedTimer root = export(unit(ExportFormat.MONGODUMP, dir.resolve("dump")));
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		try (var files = Files.walk(dir)) {
			List<String> names = files.map(f -> f.getFileName().toString()).toList();
			assertTrue(names.contains("orders.bson.gz"), names.toString());
		}
	}

	@Test
	void copiesCollectionToAnotherCollection() throws Exception {
		// the collection unit's default target: the same database, the name suffixed "_exported"
		ExportItem unit = ExportUnitFactory.create(new WholeCollectionSource(connection.getId(), "shop", "orders"), ExportFormat.COLLECTION);
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		var copy = client.getDatabase("shop").getCollection("orders_exported");
		assertEquals(3, copy.countDocuments());
		assertEquals("ink", copy.find(new Document("_id", 2)).first().get("item"));
	}

	@Test
	void exportsCollectionToExcel(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.xlsx");
		ExcelExport unit = (ExcelExport) unit(ExportFormat.EXCEL, file);
		unit.getExcelOptions().setFields(CsvFieldEntry.fromMap(Map.of("treeEntries", List.of(
				Map.of("path", "item", "isChecked", true), Map.of("path", "qty", "isChecked", true)))));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		try (var book = WorkbookFactory.create(file.toFile())) {
			var sheet = book.getSheetAt(0);
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("ink", sheet.getRow(2).getCell(0).getStringCellValue());
		}
	}

	@Test
	void excelExportOfAnEmbeddedDocumentShowsTheSinksWarning(@TempDir Path dir) throws Exception {
		ExportItem unit = ExportUnitFactory.create(new WholeCollectionSource(connection.getId(), "shop", "nested"), ExportFormat.EXCEL);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(dir.resolve("nested.xlsx"))));
		((ExcelExport) unit).getExcelOptions().setFields(CsvFieldEntry.fromMap(Map.of("treeEntries", List.of(
				Map.of("path", "_id", "isChecked", true), Map.of("path", "customer", "isChecked", true)))));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		// the warning of the Excel file, shown with the finished export
		String log = root.formatLog(app.utils.docsview.LogLevel.NORMAL);
		assertTrue(log.contains("were found to contain embedded documents:\n\ncustomer"), log);
	}

	@Test
	void exportsQueryResultToJson(@TempDir Path dir) throws Exception {
		// the source the query tab's export hands to the export: its query, projection, sort, skip and limit
		FindQuerySource query = new FindQuerySource(connection.getId(), "shop", "orders",
				"{qty: {$gt: 3}}", "{item: 1}", "{qty: -1}", 0, 0, false, null);
		Path file = dir.resolve("query.json");
		ExportItem unit = ExportUnitFactory.create(query, ExportFormat.JSON);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(file)));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		String json = Files.readString(file);
		assertTrue(json.indexOf("\"pad\"") >= 0 && json.indexOf("\"pad\"") < json.indexOf("\"pen\""), json);
		assertTrue(!json.contains("\"ink\"") && !json.contains("qty"), json);
	}

	@Test
	void exportsNestedColumnsToCsv(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("nested.csv");
		// Collection > Export..., CSV: the unit of the export tab, its fields those the tab's scan of the collection ticks
		select("shop", "nested");
		answer("Export", "Finish", s -> press(button(s, "CSV")));
		menu("Collection/Export...");
		waitFor(() -> find(shell, CsvOptionsPanel.class, p -> ((CsvExportUnit) p.getExportSettings()).getCsvOptions().fields != null) != null, 30);
		CsvOptionsPanel panel = find(shell, CsvOptionsPanel.class, p -> true);
		CsvExportUnit unit = (CsvExportUnit) panel.getExportSettings();
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(file)));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		List<String> lines = Files.readAllLines(file);
		assertEquals(List.of("_id,customer.name,customer.address.city,tags.0,tags.1", "1,ann,Oslo,red,blue"), lines);

		// the field tree's "Deselect all", then a click on the box of tags, as the tree reports it: a press in its row,
		// the box ticked, a CHECK selection
		Tree tree = find(panel, Tree.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("Field"));
		press(findAll(panel, ToolBar.class).stream().flatMap(b -> Stream.of(b.getItems())).filter(i -> i.getText().equals("Deselect all")).findFirst().get());
		TreeItem tags = Stream.of(tree.getItems()).filter(i -> i.getText().equals("tags")).findFirst().get();
		Event down = new Event();
		down.button = 1;
		down.x = tree.getClientArea().width / 2;
		waitFor(() -> tree.getItem(new Point(down.x, down.y = tags.getBounds().y + 5)) == tags, 10);
		tree.notifyListeners(SWT.MouseDown, down);
		tags.setChecked(true);
		Event click = new Event();
		click.item = tags;
		click.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, click);
		assertTrue(export(unit).isSucceeded());
		assertEquals(List.of("tags.0,tags.1", "red,blue"), Files.readAllLines(file));
	}

	@Test
	void moveDownOnTheLastFieldKeepsTheOrder() throws Exception {
		// Collection > Export..., CSV: in the field tree of the export tab, the last field chosen and "Move down" of the
		// tree's context menu fired
		select("shop", "orders");
		answer("Export", "Finish", s -> press(button(s, "CSV")));
		menu("Collection/Export...");
		waitFor(() -> find(shell, CsvOptionsPanel.class, p -> ((CsvExportUnit) p.getExportSettings()).getCsvOptions().fields != null
				&& "orders".equals(((WholeCollectionSource) p.getExportSettings().getSource()).getCollectionName())) != null, 30);
		CsvOptionsPanel panel = find(shell, CsvOptionsPanel.class, p -> ((CsvExportUnit) p.getExportSettings()).getCsvOptions().fields != null
				&& "orders".equals(((WholeCollectionSource) p.getExportSettings().getSource()).getCollectionName()));
		Tree tree = find(panel, Tree.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("Field"));
		List<String> fields = Stream.of(tree.getItems()).map(TreeItem::getText).toList();
		tree.setSelection(tree.getItem(tree.getItemCount() - 1));
		press(Stream.of(tree.getMenu().getItems()).filter(i -> i.getText().startsWith("Move down")).findFirst().get());
		assertEquals(fields, Stream.of(tree.getItems()).map(TreeItem::getText).toList());
		// the tab closed again, so the other cases find their own export tab
		Composite tab = panel;
		while (!(tab instanceof t3.utils.export.tab.ExportTab)) {
			tab = tab.getParent();
		}
		((t3.utils.export.tab.ExportTab) tab).close(true);
	}

	@Test
	void dumpsDatabaseWithMongodump(@TempDir Path dir) throws Exception {
		AppProperties.getInstance().putToolSource("mongodump", ToolSource.USER_SPECIFIED);
		AppProperties.getInstance().setToolLocator("mongodump", ToolSource.USER_SPECIFIED,
				ToolLocators.createUserSpecified("mongodump", Path.of("stubs/mongo-tools/bin/mongodump").toAbsolutePath().toString()));
		client.getDatabase("shop").getCollection("stock").insertOne(new Document("_id", 1));
		// the dump's own connection has no collection list cached: the job reads it from the server
		ExportItem unit = ExportUnitFactory.create(new t3.utils.export.source2.DatabaseSource(connection.getId(), "shop"), ExportFormat.MONGODUMP);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(dir.resolve("dump"))));
		ElapsedTimer root = export(unit);
		assertTrue(root.isSucceeded(), String.valueOf(root.getError()));
		try (var files = Files.walk(dir)) {
			List<String> names = files.map(f -> f.getFileName().toString()).toList();
			assertTrue(names.contains("orders.bson.gz") && names.contains("stock.bson.gz"), names.toString());
		}
	}
}
