/*
 * Tests the connection tree's actions against a launched app and a MongoDB client on the same
 * server: each test acts through the tree, its menus or the controller, then polls the server or
 * the tree's widgets until the change shows. setUp seeds shop with two collections, connects once
 * as "tree" and keeps the newest connection node in the static node. Refreshing a connection puts
 * a new node in the controller's list, so the refresh tests reassign node, and shop() looks the
 * database up afresh from it each call. The tests share one server, so data one test changes stays
 * for the others.
 */
package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.ResourceContextMenu;
import app.connections.tree.TaskFolderNode;
import app.eldanex.gui.ConnectionTreeView;
import app.utils.FeatureFlags;
import app.utils.actions.ShortcutAction2;
import t3.eldanex.gui.popup.MyResourcesPane;
import t3.eldanex.gui.search.SearchView;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

/** The connection tree's actions, as the window joins them: the tree shows what they changed on the server. */
class ConnectionTreeJobsTest {
	/**
	 * The connection node the tests act on; a refresh replaces it in the controller's list, so the
	 * refresh tests store the new node here for later tests.
	 */
	static ConnectionNode node;

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		// Both collections get _ids 0 to 4; the ones below 3 are Lisbon and the rest Porto, so
		// each collection has three Lisbon documents and the database six in all, the count the
		// search test expects.
		for (String c : List.of("orders", "products")) {
			for (int i = 0; i < 5; i++) {
				client.getDatabase("shop").getCollection(c).insertOne(new Document("_id", i).append("city", i < 3 ? "Lisbon" : "Porto"));
			}
		}
		connect("tree");
		// The connection just made is the last entry of the controller's list.
		node = (ConnectionNode) controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1);
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	static ConnectionTreeView tree() {
		return window.getResultsView();
	}

	/**
	 * Looked up from the current node on each call, so after a refresh it returns the new node's
	 * database rather than the old one's.
	 */
	static DatabaseNode shop() {
		return loadedDatabase(node, "shop");
	}

	/** The texts the tree's widget shows below a folder of a database. */
	static List<String> shown(Object store) {
		// Yields an empty list when the viewer finds no item for the folder, which callers treat
		// as "not shown yet" and keep polling.
		TreeItem folder = (TreeItem) tree().getTreeViewer().testFindItem(store);
		List<String> out = new ArrayList<>();
		if (folder != null) {
			for (TreeItem it : folder.getItems()) {
				out.add(it.getText());
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MenuItem item(MenuItem[] items, String text) {
		// Menu texts pass through plain before the exact comparison; orElseThrow fails the test
		// when no item has this text.
		return java.util.Arrays.stream(items).filter(it -> plain(it.getText()).equals(text)).findFirst().orElseThrow();
	}

	@Test
	void renamedCollectionShowsInTheTree() {
		DatabaseNode shop = shop();
		// The Collections folder is expanded first so the tree has items for its children that
		// shown can read.
		tree().getTreeViewer().expandToLevel(shop.getCollectionStore(), 1);
		assertTrue(shown(shop.getCollectionStore()).contains("orders"));
		// The rename dialog's answer is registered before the rename starts, so it is in place
		// when the dialog opens.
		answer("Rename Collection", "OK", s -> find(s, Text.class, t -> true).setText("purchases"));
		controller.renameCollection(shop.findCollection("orders"));
		waitFor(() -> shown(shop.getCollectionStore()).contains("purchases"), 20);
		assertFalse(shown(shop.getCollectionStore()).contains("orders"));
	}

	/** The tree's Rename View... on shop's view "cheap", its dialog answered with this name. */
	static void renameCheapFromTheMenu(String name) {
		// The view is selected first, and Show is sent by hand as opening the menu would, before
		// the menu's items are looked up by text.
		tree().selectElement(shop().findFunction("cheap"), true);
		answer("Rename View", "OK", s -> find(s, Text.class, t -> true).setText(name));
		Menu menu = tree().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		item(menu.getItems(), "Rename View...").notifyListeners(SWT.Selection, new Event());
	}

	static List<String> shopNames() {
		return client.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
	}

	@Test
	void renameViewFromTheTreeMenuRefusesACollectionsNameThenRenames() {
		// A view over products with an empty pipeline.
		client.getDatabase("shop").createView("cheap", "products", List.of());
		AtomicBoolean refused = new AtomicBoolean();
		// The first rename asks for "products", the name of an existing collection, which must
		// bring up the Error dialog answered here; the second rename, to "cheaper", runs only
		// after that refusal was seen.
		answer("Error", "OK", _ -> refused.set(true));
		renameCheapFromTheMenu("products");
		waitFor(refused::get, 20);
		renameCheapFromTheMenu("cheaper");
		// once the server renamed it, the rename's callback reloads the database, whose views then hold the new name
		waitFor(() -> node.findChild("shop").findFunction("cheaper") != null, 20);
		assertTrue(refused.get());
		List<String> names = shopNames();
		assertTrue(names.contains("cheaper") && !names.contains("cheap"), names.toString());
	}

	@Test
	void refreshAllShowsACollectionMadeElsewhere() {
		tree().selectElement(shop(), true);
		client.getDatabase("shop").getCollection("invoices").insertOne(new Document("_id", 1));
		tree().reloadSelectedItem();
		// the connection gets a new node, whose databases load afresh
		waitFor(() -> controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1) != node, 20);
		node = (ConnectionNode) controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1);
		DatabaseNode shop = node.findChild("shop");
		// The database is expanded before the Collections folder, and each wait polls until the
		// new node's children and then the widget show the new collection.
		tree().getTreeViewer().expandToLevel(shop, 1);
		waitFor(() -> shop.getCollectionStore().getChildren().toString().contains("invoices"), 20);
		tree().getTreeViewer().expandToLevel(shop.getCollectionStore(), 1);
		waitFor(() -> shown(shop.getCollectionStore()).contains("invoices"), 20);
	}

	/** The connection's newest node once a refresh of the selection replaced it, whose "shop" then shows this collection. */
	static void waitForRefreshShowing(String collection) {
		// Same steps as the refresh test above, shared by the two refreshes of the key-and-menu
		// test.
		waitFor(() -> controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1) != node, 20);
		node = (ConnectionNode) controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1);
		DatabaseNode shop = node.findChild("shop");
		tree().getTreeViewer().expandToLevel(shop, 1);
		tree().getTreeViewer().expandToLevel(shop.getCollectionStore(), 1);
		waitFor(() -> shown(shop.getCollectionStore()).contains(collection), 20);
	}

	@Test
	void refreshOfAConnectionLeavesAnotherCollapsedOneCollapsed() {
		// This second connection is disconnected in the finally block, so it does not stay open
		// when an assertion fails.
		connect("other");
		ConnectionNode other = (ConnectionNode) controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1);
		try {
			pump(1000);
			tree().getTreeViewer().setExpandedState(other, false);
			DatabaseNode shop = shop();
			tree().getTreeViewer().expandToLevel(shop.getCollectionStore(), 1);
			// The refreshed node is tracked by its index in the list, not as the last entry,
			// because "other" was connected after it and is now last.
			int at = controller.getConnectionNodes().indexOf(node);
			controller.refreshSelection(node.getConnection(), null);
			waitFor(() -> controller.getConnectionNodes().get(at) != node, 20);
			node = (ConnectionNode) controller.getConnectionNodes().get(at);
			// the refreshed connection opens again down to the Collections folder; the other stays closed
			waitFor(() -> tree().getTreeViewer().getExpandedState(node.findChild("shop").getCollectionStore()), 20);
			// A short pump after the wait gives any late expansion time to reach "other" before
			// its state is checked.
			pump(500);
			assertFalse(tree().getTreeViewer().getExpandedState(other));
		} finally {
			assertTrue(controller.disconnect(other.getConnection()));
		}
	}

	@Test
	void refreshSelectedItemReloadsADatabaseAndACollectionsFolder() {
		// the key on a database reloads it and asks for no drop
		AtomicBoolean dropAsked = new AtomicBoolean();
		answer("Drop Database", "Cancel", s -> dropAsked.set(true));
		tree().selectElement(shop(), true);
		client.getDatabase("shop").getCollection("receipts").insertOne(new Document("_id", 1));
		// The accelerator packs key and modifiers into one int; KEY_MASK keeps the key for keyCode
		// and MODIFIER_MASK the modifier bits for stateMask, as a real key press would carry them.
		int key = ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM.getFirstAccelerator();
		Event press = new Event();
		press.keyCode = key & SWT.KEY_MASK;
		press.stateMask = key & SWT.MODIFIER_MASK;
		tree().getTree().notifyListeners(SWT.KeyDown, press);
		assertFalse(dropAsked.get());
		waitForRefreshShowing("receipts");

		// the context menu's item on the Collections folder reloads it and keeps the connection
		tree().selectElement(shop().getCollectionStore(), true);
		client.getDatabase("shop").getCollection("notes").insertOne(new Document("_id", 1));
		Menu menu = tree().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		// Matched by prefix, so text after the item's name does not stop the match.
		java.util.Arrays.stream(menu.getItems()).filter(it -> plain(it.getText()).startsWith("Refresh Selected Item")).findFirst()
				.orElseThrow().notifyListeners(SWT.Selection, new Event());
		waitForRefreshShowing("notes");
		assertTrue(node.getConnection().isConnected());
	}

	@Test
	void addedBucketIsCreatedAndShowsInTheTree() {
		DatabaseNode shop = shop();
		tree().selectElement(shop, true);
		answer("Add GridFS Bucket", "OK", s -> find(s, Text.class, t -> true).setText("images"));
		menu("Database/Add GridFS Bucket...");
		// the tree's GridFS folder (shown when the tree's settings ask for it) holds the new bucket
		waitFor(() -> shop.getProcedureStore().getChildren().toString().equals("[images]"), 20);
		List<String> names = shopNames();
		// A bucket named images is the pair of collections images.files and images.chunks.
		assertTrue(names.containsAll(List.of("images.files", "images.chunks")), names.toString());
	}

	@Test
	void searchInListsMatchesAndReportsABadExpression() {
		tree().selectElement(shop(), true);
		menu("File/Search in...");
		SearchView view = find(shell, SearchView.class, v -> true);
		// The search input is told apart from the view's other text fields by having no hint text,
		// a border and being enabled.
		Text text = find(view, Text.class, t -> t.getMessage().isEmpty() && (t.getStyle() & SWT.BORDER) != 0 && t.isEnabled());
		// The match count is read from the view's private label, since the view offers no getter
		// for it.
		Label count = field(view, "matchCountLabel");
		text.setText("Lisbon");
		press(button(view, "Search"));
		// Six is three Lisbon documents in each of the two seeded collections; the wait also needs
		// Search enabled again, so the run has finished.
		waitFor(() -> "6 matches".equals(count.getText()) && button(view, "Search").isEnabled(), 20);
		org.eclipse.swt.widgets.TableItem first = find(view, org.eclipse.swt.widgets.Table.class, t -> true).getItem(0);
		assertEquals("shop", first.getText(0));
		assertFalse(first.getText(2).isEmpty());
		assertEquals("city", first.getText(3));

		AtomicBoolean error = new AtomicBoolean();
		answer("Error while searching for values", null, s -> {
			error.set(true);
			s.close();
		});
		// With RegEx on, "(Lis" has an unclosed group and fails as an expression; the wait ends
		// once the error dialog was answered and the field is enabled again.
		text.setText("(Lis");
		press(button(view, "RegEx"));
		press(button(view, "Search"));
		waitFor(() -> error.get() && text.isEnabled(), 20);
	}

	@Test
	void searchOpenConnectionsShowsACollectionsQualifiedName() {
		// the user types in the tree's "Search open connections" field; the match's Details column names it
		tree().getTreeViewer().expandToLevel(shop().getCollectionStore(), 1);
		tree().getFilterField().setText("products");
		try {
			Table matches = find((Composite) tree().getControl(), Table.class, _ -> true);
			waitFor(() -> matches.getItemCount() > 0 && "products".equals(matches.getItem(0).getText(0)), 20);
			// The Details column reads database.collection@connection, here with "tree", the name
			// given to connect in setUp.
			assertEquals("shop.products@tree", matches.getItem(0).getText(1));
		} finally {
			// Cleared in finally so later tests see the unfiltered tree even when the assertion
			// fails.
			tree().getFilterField().clearValue();
		}
	}

	@Test
	void editValidatorOpensTheDialogAndSendsTheValidator() {
		DatabaseNode shop = shop();
		tree().selectElement(shop.findCollection("products"), true);
		// the validator editor is the StyledText holding the empty document the dialog starts with
		answer("Edit Validator", "Save", s -> find(s, StyledText.class, t -> t.getText().replaceAll("\\s", "").equals("{}")).setText("{ \"city\": { \"$exists\": true } }"));
		// the item's name holds the path separator
		MenuItem editValidator = item(menuItem("Collection").getMenu().getItems(), "Add / Edit Validator...");
		editValidator.notifyListeners(SWT.Selection, new Event());
		// Polls the server's collection listing until products' options hold a validator, then
		// compares it with the document typed into the editor.
		waitFor(() -> client.getDatabase("shop").listCollections().filter(new Document("name", "products")).first()
				.get("options", Document.class).containsKey("validator"), 20);
		assertEquals(new Document("city", new Document("$exists", true)), client.getDatabase("shop").listCollections()
				.filter(new Document("name", "products")).first().get("options", Document.class).get("validator"));
		// reopened, the dialog shows the stored validator
		List<String> shown = new ArrayList<>();
		// Cancel closes the reopened dialog without sending anything; the editor is found by its
		// holding "city".
		answer("Edit Validator", "Cancel", s -> shown.add(find(s, StyledText.class, t -> t.getText().contains("city")).getText()));
		editValidator.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> !shown.isEmpty(), 20);
		assertTrue(shown.getFirst().contains("$exists"), shown.getFirst());
	}

	@Test
	void rightClickMenusOfServerDatabaseAndCollectionOfferSqlMigration() {
		DatabaseNode shop = shop();
		// The same check runs at the three levels: connection, database and collection.
		for (Object selected : List.of(node, shop, shop.findCollection("products"))) {
			tree().selectElement(selected, true);
			Menu menu = tree().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem[] directions = item(menu.getItems(), "SQL Migration").getMenu().getItems();
			assertTrue(item(directions, "SQL \u2192 MongoDB Migration").getEnabled(), selected.toString());
			assertTrue(item(directions, "MongoDB \u2192 SQL Migration").getEnabled(), selected.toString());
		}
	}

	@Test
	void myResourcesTabShowsItsPane() {
		// the side tab, hidden while team sharing is off (it is here, with no usage token), as a click on it runs
		Composite tab = field(window.getTaskBar(), "resourcesButton");
		// The MouseUp goes to the tab's first child, the control whose click the tab listens for.
		tab.getChildren()[0].notifyListeners(SWT.MouseUp, new Event());
		assertNotNull(find(window.getTaskBar(), MyResourcesPane.class, Control::isVisible));
	}

	@Test
	void taskFolderMenuCreatesANewTask() {
		// the My Resources pane shows its task folder with the shareable-tasks flag on
		System.setProperty("3t.featureFlags", "st=true");
		FeatureFlags.init();
		try {
			ResourceContextMenu resources = find(window.getTaskBar(), ResourceContextMenu.class, _ -> true);
			// its local folder reloads its groups, as the provider's refresh of a node does
			java.util.Arrays.stream(resources.tree.getItems()).map(TreeItem::getData)
					.filter(LocalResourcesFolder.class::isInstance).forEach(f -> ((LocalResourcesFolder) f).load());
			resources.reloadContent();
			// The task folder's item appears once reloadContent has rebuilt the tree, so the wait
			// polls for it before selecting it.
			waitFor(() -> taskFolder(resources.tree.getItems()) != null, 20);
			resources.tree.setSelection(taskFolder(resources.tree.getItems()));
			Menu menu = resources.tree.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			List<String> shown = new ArrayList<>();
			answer("New Task", "Cancel", s -> shown.add(s.getText()));
			item(menu.getItems(), "Create new task").notifyListeners(SWT.Selection, new Event());
			// Exactly one dialog titled New Task opened, and its Cancel created nothing.
			assertEquals(List.of("New Task"), shown);
		} finally {
			System.setProperty("3t.featureFlags", "st=false");
			FeatureFlags.init();
		}
	}

	static TreeItem taskFolder(TreeItem[] items) {
		// Returns null rather than failing when no item holds a TaskFolderNode, so waitFor can
		// keep polling.
		return CollectionToolsJobsTest.all(items).stream().filter(it -> it.getData() instanceof TaskFolderNode).findFirst().orElse(null);
	}
}
