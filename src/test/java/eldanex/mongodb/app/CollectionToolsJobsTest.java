/*
 * Exercises the Collection and Database menu tools and the Operations pane in the launched
 * program. open() seeds shop.items, shop.src, shop.dst and shop.orders, connects a saved
 * connection and keeps its connection. Each test selects a collection, queues answer() handlers
 * for the dialogs its menu item opens, picks the menu item, then waits for a tab, a table or a
 * change on the server read through the raw client. Events are sent by hand where setting a
 * widget's state does not notify listeners.
 */
package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection3;
import app.utils.export.jsonimport.BsonFolderImportTab;
import t3.compare.ui.ComparisonTab;
import t3.utils.treeview.ConnectionNode;

/**
 * The tools of the Collection and Database menus on the selected collection, and the Operations pane, in the
 * program as the launcher builds it on the MongoDB stand-in.
 */
class CollectionToolsJobsTest {
	/**
	 * The connection of the node that connectSaved added, taken as the last node in the list.
	 */
	static Connection3 connection;

	@BeforeAll
	static void open() throws Exception {
		start();
		// Two items, pen with qty 5 and ink with qty 2, used by the index, profiler, schema and
		// import tests.
		client.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("name", "pen").append("qty", 5),
				new Document("_id", 2).append("name", "ink").append("qty", 2)));
		for (int i = 1; i <= 7; i++) {
			// src holds _id 1-6, dst _id 3-7; 3 and 4 differ in qty
			if (i <= 6) client.getDatabase("shop").getCollection("src").insertOne(new Document("_id", i).append("qty", i));
			if (i >= 3) client.getDatabase("shop").getCollection("dst").insertOne(new Document("_id", i).append("qty", i <= 4 ? 99 : i));
		}
		// Nested customer documents and tags arrays of lengths 2 and 1, which the export flattens
		// into dotted and indexed columns.
		client.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("customer", new Document("name", "ann").append("city", "Bern")).append("tags", List.of("a", "b")),
				new Document("_id", 2).append("customer", new Document("name", "bob").append("city", "Chur")).append("tags", List.of("c"))));
		connectSaved("tools");
		List<?> nodes = controller.getConnectionNodes();
		connection = ((ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
		closeUnansweredDialogs();
	}

	/**
	 * Waits up to 20 for a Composite of this type anywhere under the shell, then finds it again;
	 * on timeout find gives null, so the cast returns null and the caller's use of it fails.
	 */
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
			// a compound index on name and qty
			Combo field = find(s, Combo.class, c -> (c.getStyle() & org.eclipse.swt.SWT.READ_ONLY) == 0);
			for (String name : List.of("name", "qty")) {
				field.setText(name);
				// Every Add field item on the dialog's toolbars is pressed after each name, so
				// name and then qty are added to the index.
				for (ToolBar bar : findAll(s, ToolBar.class))
					for (ToolItem item : bar.getItems())
						if ("Add field".equals(item.getText())) press(item);
			}
			// The second press, with both fields set, creates the compound index.
			press(button(s, "Create index"));
		});
		menu("Collection/Add Index...");
		// Both dialogs must have been handled before the server is checked.
		waitFor(() -> opened.get() && warned.get(), 30);
		// Waits until shop.items has an index with key {name: 1, qty: 1}.
		waitFor(() -> client.getDatabase("shop").getCollection("items").listIndexes().into(new java.util.ArrayList<>())
				.stream().anyMatch(i -> i.get("key", Document.class).equals(new Document("name", 1).append("qty", 1))), 30);
	}

	@Test
	void queryProfilerListsTheSlowQueriesOfSystemProfile() {
		// the server's profiler (level 1) takes the finds of shop.items: two of one query, one of another
		var shop = client.getDatabase("shop");
		// Level 1 with a filter on ns: only operations on shop.items are recorded.
		shop.runCommand(new Document("profile", 1).append("filter", new Document("ns", "shop.items")));
		for (Document filter : List.of(new Document("name", "pen"), new Document("name", "pen"), new Document("qty", 2)))
			shop.getCollection("items").find(filter).into(new java.util.ArrayList<>());
		select("shop", "items");
		menu("Database/Query Profiler");
		var view = tab(t3.eldanex.gui.profiler.ProfilerView.class);
		assertEquals("Query Profiler - shop", view.getTabItem().getText());
		List<String> groups = new java.util.ArrayList<>();
		Table[] table = new Table[1];
		waitFor(() -> {
			// The group table is the one whose third column header is Count. The three finds form
			// two groups: the two name=pen finds (count 2) and the qty=2 find (count 1).
			table[0] = find(view, Table.class, t -> t.getColumnCount() > 2 && t.getColumn(2).getText().equals("Count"));
			groups.clear();
			for (TableItem item : table[0] == null ? new TableItem[0] : table[0].getItems())
				groups.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
			return groups.size() == 2;
		}, 20);
		// Compared as sets, since the row order is not fixed.
		assertEquals(java.util.Set.of("shop.items query 2", "shop.items query 1"), java.util.Set.copyOf(groups));
		// the group of the two finds: its runs
		table[0].setSelection(groups.indexOf("shop.items query 2"));
		// setSelection does not fire SWT events, so the Selection listeners are notified by hand
		// to load the group's runs.
		table[0].notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		// The runs table, with first column User, lists the two finds of the selected group.
		waitFor(() -> find(view, Table.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("User") && t.getItemCount() == 2) != null, 20);
		// Profiling is switched off so later finds on items are not recorded.
		shop.runCommand(new Document("profile", 0));
		// Opening the profiler must not have left a "Retrieve Documents" dialog showing.
		assertNull(dialog("Retrieve Documents"));
	}

	@Test
	void compareToComparesTheSelectedCollectionWithADroppedOneAndSyncs() throws Exception {
		select("shop", "src");
		menu("Collection/Compare To...");
		ComparisonTab compare = tab(ComparisonTab.class);
		List<Tree> trees = findAll(compare, Tree.class);
		// The tab opens with src selected in the source tree; this waits for that.
		waitFor(() -> trees.get(0).getSelectionCount() > 0, 20);
		// src dragged from the source tree onto dst in the target tree
		Object[] dst = new Object[1];
		// Every collapsed item of the target tree gets an Expand event, which setExpanded alone
		// does not send, so lazily loaded children appear. The loop repeats until the dst
		// collection node exists at any depth.
		waitFor(() -> {
			for (TreeItem item : all(trees.get(1).getItems())) {
				if (item.isDisposed() || item.getExpanded()) continue;
				org.eclipse.swt.widgets.Event expand = new org.eclipse.swt.widgets.Event();
				expand.item = item;
				trees.get(1).notifyListeners(org.eclipse.swt.SWT.Expand, expand);
				item.setExpanded(true);
			}
			pump(200);
			dst[0] = collectionNode(trees.get(1), "dst");
			return dst[0] != null;
		}, 20);
		// The dragged items are put where a drop reads them, then the private performDrop is
		// called with dst; it returns true when the pair is accepted.
		app.utils.DragDataRegistry.put(app.utils.DragDataRegistry.DRAG_DCS, compare.getDraggedItems());
		var drop = ComparisonTab.class.getDeclaredMethod("performDrop", Object.class);
		drop.setAccessible(true);
		assertEquals(true, drop.invoke(compare, dst[0]));
		// The asterisk in the active tab's title marks the compare tab as changed by the drop.
		assertEquals("Data Compare & Sync*", window.getTabArea().getActiveFolder().getSelection().getText());

		answer("Confirm Data Compare & Sync", "OK", null);
		for (ToolBar bar : findAll(compare, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (plain(item.getText()).equals("Run")) press(item);
		t3.compare.ui.ComparisonResultsTab results = tab(t3.compare.ui.ComparisonResultsTab.class);
		waitFor(() -> rows(results).contains("# Documents with no source match=1"), 30);
		// src holds _id 1 to 6 and dst _id 3 to 7. Identical: 5 and 6 (2). Differing: 3 and 4 (2).
		// Only in src: 1 and 2 (2). Only in dst: 7 (1).
		assertTrue(rows(results).containsAll(List.of("# Identical documents=2", "# Differing documents=2", "# Documents with no target match=2")), rows(results).toString());

		// the first difference is _id 1, only in src: Sync Selected copies it into dst
		app.compare.ui.SyncViewContainer sync = find(results, app.compare.ui.SyncViewContainer.class, c -> true);
		Tree source = findAll(sync, Tree.class).get(0);
		// Five rows are listed: 2 differing, 2 without a target match and 1 without a source
		// match.
		waitFor(() -> source.getItemCount() == 5, 20);
		source.setSelection(source.getItem(0));
		// setSelection sends no event, so Selection is fired to enable Sync Selected.
		source.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		// Pressing Synchronize queues an answer for the second dialog with the same title, which
		// is then confirmed with OK.
		answer("Synchronize Documents", "Synchronize", s -> answer("Synchronize Documents", "OK", null));
		press(find(sync, Button.class, b -> b.getText().startsWith("Sync Selected")));
		// The copy of _id 1 into dst is checked on the server.
		waitFor(() -> client.getDatabase("shop").getCollection("dst").countDocuments(new Document("_id", 1)) == 1, 20);
	}

	@Test
	void compareOfAnUnsavedConnectionNamesItInItsMessage() {
		// Opens a connection named localset; by its use below it is not saved, and the run must
		// fail naming it.
		connect("localset");
		List<?> nodes = controller.getConnectionNodes();
		Connection3 unsaved = ((ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
		select("shop", "src");
		menu("Collection/Compare To...");
		var tabs = window.getTabArea().getActiveFolder();
		waitFor(() -> tabs.getSelection().getControl() instanceof ComparisonTab, 20);
		ComparisonTab compare = (ComparisonTab) tabs.getSelection().getControl();
		// the connection on both sides, src selected in the source tree
		waitFor(() -> findAll(compare, Tree.class).get(0).getSelectionCount() > 0, 20);
		String[] message = new String[1];
		// The failure dialog's StyledText holds the message; it is captured before OK closes the
		// dialog.
		answer("Failed to run", "OK", s -> message[0] = find(s, org.eclipse.swt.custom.StyledText.class, t -> true).getText());
		try {
			for (ToolBar bar : findAll(compare, ToolBar.class))
				for (ToolItem item : bar.getItems())
					if (plain(item.getText()).equals("Run")) press(item);
			waitFor(() -> message[0] != null, 20);
			assertTrue(message[0].contains("The source connection localset set for this Data Compare & Sync operation"), message[0]);
		} finally {
			// the other tests work on the saved connection again
			compare.getTabItem().setClosed(true);
			assertTrue(controller.disconnect(unsaved));
		}
	}

	static Object collectionNode(Tree tree, String name) {
		for (TreeItem item : all(tree.getItems()))
			if (item.getData() instanceof t3.utils.treeview.CollectionNode3 && item.getText().equals(name)) return item.getData();
		return null;
	}

	static List<TreeItem> all(TreeItem[] items) {
		// The given items come first, then each item's descendants are appended in turn.
		List<TreeItem> list = new java.util.ArrayList<>(List.of(items));
		for (TreeItem item : items) list.addAll(all(item.getItems()));
		return list;
	}

	/** The overview's rows as "property=value". */
	static List<String> rows(Composite results) {
		List<String> rows = new java.util.ArrayList<>();
		for (Table table : findAll(results, Table.class))
			for (TableItem item : table.getItems()) rows.add(item.getText(0) + "=" + item.getText(1));
		return rows;
	}

	@Test
	void analyzeSchemaHasTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Analyze Schema...");
		app.docs.ui.AnalysisTab analysis = tab(app.docs.ui.AnalysisTab.class);
		// The tab must use the very connection selected in the tree.
		assertSame(connection, analysis.getConnection());
		assertEquals("Schema: items", analysis.getTabItem().getText());
		for (ToolBar bar : findAll(analysis, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if ("Run analysis".equals(item.getText())) press(item);
		// the collection's fields and their types
		Tree fields = findAll(analysis, Tree.class).get(0);
		// One root with three fields, _id, name and qty; column 2 holds each field's type.
		waitFor(() -> fields.getItemCount() == 1 && fields.getItem(0).getItemCount() == 3, 30);
		assertEquals(List.of("_id Int32", "name String", "qty Int32"), java.util.Arrays.stream(fields.getItem(0).getItems()).map(i -> i.getText(0) + " " + i.getText(2)).toList());
	}

	@Test
	void importWizardOffersADumpFolder() {
		// Preferences: the user's mongorestore, the stand-in of stubs/mongo-tools
		app.utils.settings.AppProperties.getInstance().putToolSource("mongorestore", t3.utils.tool.ToolSource.USER_SPECIFIED);
		// The user-specified locator points at the stubs path resolved against the working
		// directory.
		app.utils.settings.AppProperties.getInstance().setToolLocator("mongorestore", t3.utils.tool.ToolSource.USER_SPECIFIED,
				t3.utils.tool.ToolLocators.createUserSpecified("mongorestore", java.nio.file.Path.of("stubs/mongo-tools/bin/mongorestore").toAbsolutePath().toString()));
		select("shop", "items");
		// In the wizard, the BSON - mongodump folder option is chosen and Finish is pressed; the
		// dump-folder tab must then open.
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("BSON - mongodump folder"))));
		menu("Collection/Import...");
		assertNotNull(tab(BsonFolderImportTab.class));
	}

	@Test
	void csvAndSqlImportTabsOpenOnAConnectionWithoutAliases() {
		select("shop", "items");
		// Each answer is queued before its menu call: CSV first, then SQL, one wizard at a time.
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("CSV"))));
		menu("Collection/Import...");
		assertNotNull(tab(app.utils.export.jsonimport.CsvImportTab.class));
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("SQL"))));
		menu("Collection/Import...");
		assertNotNull(tab(t3.utils.export.sqlimport.SqlImportTab.class));
		pump(2000);
	}

	@Test
	void exportFromTheCollectionMenuWritesNestedValuesAndShowsInThePane() throws Exception {
		java.nio.file.Path file = java.nio.file.Files.createTempDirectory("export").resolve("orders.csv");
		select("shop", "orders");
		answer("Export", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("CSV"))));
		menu("Collection/Export...");
		t3.utils.export.tab.ExportTab tab = tab(t3.utils.export.tab.ExportTab.class);
		// The tab proposes an output path ending in orders.csv; that field is replaced with the
		// temporary file.
		waitFor(() -> find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().endsWith("orders.csv")) != null, 20);
		find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().endsWith("orders.csv")).setText(file.toString());
		// the fields the tab's scan found
		waitFor(() -> find(tab, org.eclipse.swt.widgets.Control.class, t -> (t instanceof org.eclipse.swt.widgets.Text x && x.getText().contains("customer.city")) || (t instanceof org.eclipse.swt.custom.StyledText y && y.getText().contains("customer.city"))) != null, 20);
		answer("Confirm Export", "OK", null);
		press(findAll(tab, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(t -> java.util.Arrays.stream(t.getItems()))
				.filter(i -> plain(i.getText()).equals("Run")).findFirst().orElseThrow());
		// Waits for the file and for every task in the operation controller to report finished.
		waitFor(() -> java.nio.file.Files.exists(file) && window.getOperationController().getTasks().stream()
				.allMatch(t -> ((t3.utils.ops.ElapsedTimer) t).isFinished()), 30);
		// Header from the flattened fields; bob has one tag, so his tags.1 is empty and the row
		// ends with a comma.
		assertEquals(List.of("_id,customer.name,customer.city,tags.0,tags.1", "1,ann,Bern,a,b", "2,bob,Chur,c,"), java.nio.file.Files.readAllLines(file));
		// the job in the Operations pane, its tree laid out
		window.getOperationsView().showOperations(false);
		pump(500);
		org.eclipse.swt.widgets.Tree tree = find(window.getOperationsView().getOperationsItem(), org.eclipse.swt.widgets.Tree.class, t -> true);
		// The tree must have rows and a non-zero height; count and size are given as the failure
		// message.
		assertTrue(tree.getItemCount() > 0 && tree.getSize().y > 0, tree.getItemCount() + " rows, " + tree.getSize());
	}

	@Test
	void operationsPaneShowsTheWindowsJobs() {
		// The pane's root is the window's operation controller, so tasks built on it show there.
		assertSame(window.getOperationController(), window.getOperationsView().getOperationsRoot());
		window.getOperationController().createTaskBuilder().named("a job").build();
		// A job built on the controller must show as a row in the pane's tree within the wait.
		waitFor(() -> find(window.getOperationsView().getOperationsItem(), org.eclipse.swt.widgets.Tree.class, t -> t.getItemCount() > 0) != null, 10);
	}
}
