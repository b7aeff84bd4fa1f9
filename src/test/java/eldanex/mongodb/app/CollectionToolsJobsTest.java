package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.export.jsonimport.BsonFolderImportTab;
import t3.compare.ui.ComparisonTab;
import t3.utils.treeview.ConnectionNode;

/**
 * The tools of the Collection and Database menus on the selected collection, and the Operations pane, in the
 * program as the launcher builds it on the MongoDB stand-in.
 */
class CollectionToolsJobsTest {
	static Connection3 connection;

	@BeforeAll
	static void open() throws Exception {
		start();
		client.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("name", "pen").append("qty", 5),
				new Document("_id", 2).append("name", "ink").append("qty", 2)));
		client.getDatabase("shop").getCollection("dst").insertOne(new Document("_id", 1).append("name", "pen"));
		client.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("customer", new Document("name", "ann").append("city", "Bern")).append("tags", List.of("a", "b")),
				new Document("_id", 2).append("customer", new Document("name", "bob").append("city", "Chur")).append("tags", List.of("c"))));
		Connection4 info = new Connection4();
		info.setName("tools");
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		info.applyDefaults();
		// saved, as the connection manager's Save does, then connected
		ConnectionManager2.getInstance().getResourceCache().storeConnections(List.of(info));
		int before = controller.getConnectionNodes().size();
		controller.startConnection(info, window.createSessionFactory(), null, app.utils.connman.ConnectMode.CONNECT);
		waitFor(() -> controller.getConnectionNodes().size() > before, 30);
		List<?> nodes = controller.getConnectionNodes();
		connection = ((ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
		// a dialog no test answers is reported and closed, so it fails the test instead of blocking it
		display.timerExec(5000, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						System.err.println("Unanswered dialog: " + s.getText() + " " + findAll(s, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText()).toList());
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				display.timerExec(5000, this);
			}
		});
	}

	/** Selects the collection in the connection tree, as a click does. */
	static void select(String db, String coll) {
		ConnectionTreeView tree = window.getResultsView();
		waitFor(() -> {
			tree.getTreeViewer().expandToLevel(4);
			pump(100);
			return tree.findCollectionNode(connection, db, coll) != null;
		}, 30);
		tree.selectElement(tree.findCollectionNode(connection, db, coll), true);
		pump(300);
	}

	static <T> T tab(Class<T> type) {
		waitFor(() -> find(shell, org.eclipse.swt.widgets.Composite.class, type::isInstance) != null, 20);
		return type.cast(find(shell, org.eclipse.swt.widgets.Composite.class, type::isInstance));
	}

	@Test
	void addIndexOpensTheCreateDialogForTheSelectedCollection() {
		select("shop", "items");
		var opened = new java.util.concurrent.atomic.AtomicBoolean();
		var warned = new java.util.concurrent.atomic.AtomicBoolean();
		// no field: the dialog says so
		answer("Invalid data", "OK", s -> warned.set(true));
		answer("Add index", null, s -> {
			opened.set(true);
			press(button(s, "Create index"));
			s.close();
		});
		menu("Collection/Add Index...");
		waitFor(() -> opened.get() && warned.get(), 30);
	}

	@Test
	void queryProfilerOpens() {
		select("shop", "items");
		menu("Database/Query Profiler");
		assertNotNull(tab(t3.eldanex.gui.profiler.ProfilerView.class));
		assertNull(dialog("Error"));
	}

	@Test
	void compareToStartsOnTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Compare To...");
		ComparisonTab compare = tab(ComparisonTab.class);
		// the selected collection's connection is in the source tree
		waitFor(() -> find(compare, org.eclipse.swt.widgets.Tree.class, t -> t.getItemCount() > 0) != null, 20);
	}

	@Test
	void analyzeSchemaHasTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Analyze Schema...");
		app.docs.ui.AnalysisTab analysis = tab(app.docs.ui.AnalysisTab.class);
		assertSame(connection, analysis.getConnection());
	}

	@Test
	void importWizardOffersADumpFolder() {
		// Preferences: the user's mongorestore, the stand-in of stubs/mongo-tools
		app.utils.settings.AppProperties.getInstance().putToolSource("mongorestore", t3.utils.tool.ToolSource.USER_SPECIFIED);
		app.utils.settings.AppProperties.getInstance().setToolLocator("mongorestore", t3.utils.tool.ToolSource.USER_SPECIFIED,
				t3.utils.tool.ToolLocators.createUserSpecified("mongorestore", java.nio.file.Path.of("stubs/mongo-tools/bin/mongorestore").toAbsolutePath().toString()));
		select("shop", "items");
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("BSON - mongodump folder"))));
		menu("Collection/Import...");
		assertNotNull(tab(BsonFolderImportTab.class));
	}

	@Test
	void csvAndSqlImportTabsOpenOnAConnectionWithoutAliases() {
		select("shop", "items");
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("CSV"))));
		menu("Collection/Import...");
		assertNotNull(tab(app.utils.export.jsonimport.CsvImportTab.class));
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("SQL"))));
		menu("Collection/Import...");
		assertNotNull(tab(t3.utils.export.sqlimport.SqlImportTab2.class));
		pump(2000);
	}

	@Test
	void exportFromTheCollectionMenuWritesNestedValuesAndShowsInThePane() throws Exception {
		java.nio.file.Path file = java.nio.file.Files.createTempDirectory("export").resolve("orders.csv");
		select("shop", "orders");
		answer("Export", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("CSV"))));
		menu("Collection/Export...");
		t3.utils.export.tab.ExportTab tab = tab(t3.utils.export.tab.ExportTab.class);
		waitFor(() -> find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().endsWith("orders.csv")) != null, 20);
		find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().endsWith("orders.csv")).setText(file.toString());
		// the fields the tab's scan found
		waitFor(() -> find(tab, org.eclipse.swt.widgets.Control.class, t -> (t instanceof org.eclipse.swt.widgets.Text x && x.getText().contains("customer.city")) || (t instanceof org.eclipse.swt.custom.StyledText y && y.getText().contains("customer.city"))) != null, 20);
		answer("Confirm Export", "OK", null);
		press(findAll(tab, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(t -> java.util.Arrays.stream(t.getItems()))
				.filter(i -> plain(i.getText()).equals("Run")).findFirst().orElseThrow());
		waitFor(() -> java.nio.file.Files.exists(file) && window.getOperationController().getTasks().stream()
				.allMatch(t -> ((t3.utils.ops.ElapsedTimer) t).isFinished()), 30);
		assertEquals(List.of("_id,customer.name,customer.city,tags.0,tags.1", "1,ann,Bern,a,b", "2,bob,Chur,c,"), java.nio.file.Files.readAllLines(file));
		// the job in the Operations pane, its tree laid out
		window.getOperationsView().showOperations(false);
		pump(500);
		org.eclipse.swt.widgets.Tree tree = find(window.getOperationsView().getOperationsItem(), org.eclipse.swt.widgets.Tree.class, t -> true);
		assertTrue(tree.getItemCount() > 0 && tree.getSize().y > 0, tree.getItemCount() + " rows, " + tree.getSize());
	}

	@Test
	void operationsPaneShowsTheWindowsJobs() {
		assertSame(window.getOperationController(), window.getOperationsView().getOperationsRoot());
		window.getOperationController().createTaskBuilder().named("a job").build();
		waitFor(() -> find(window.getOperationsView().getOperationsItem(), org.eclipse.swt.widgets.Tree.class, t -> t.getItemCount() > 0) != null, 10);
	}
}
