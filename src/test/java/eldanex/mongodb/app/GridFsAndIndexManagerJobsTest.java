/*
 * Tests GridFS actions from the main menu and the index manager tab against a launched app and a
 * MongoDB client. setUp uploads two small files into shop's images bucket, puts eight documents in
 * shop.items and one in crm.people, then connects as "grid" and keeps that connection's node. Each
 * test selects a tree node, drives a menu, tool item or dialog, and polls the server or the
 * widgets until the result shows. Tests that create an index drop it at the end, several in a
 * finally block, so the index counts other tests expect stay as seeded.
 */
package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import app.eldanex.gui.ConnectionTreeView;
import app.eldanex.gui.index.IndexManagerTab;
import app.eldanex.gui.viewer.GridFsViewTab;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

/** GridFS from the main menu and the index manager, as the window joins them. */
class GridFsAndIndexManagerJobsTest {
	/**
	 * The "grid" connection's node, set once in setUp and used by every test.
	 */
	static ConnectionNode node;

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		// Each file's content is its own name in UTF-8, so the bucket holds two small files and
		// the GridFS view is expected to list two rows.
		GridFSBucket images = GridFSBuckets.create(client.getDatabase("shop"), "images");
		for (String name : new String[] { "a.txt", "b.txt" }) {
			images.uploadFromStream(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
		}
		for (int i = 0; i < 8; i++) {
			client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", i));
		}
		closeUnansweredDialogs();
		client.getDatabase("crm").getCollection("people").insertOne(new Document("_id", 1));
		connect("grid");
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

	static DatabaseNode shop() {
		return loadedDatabase(node, "shop");
	}

	@Test
	void selectedBucketEnablesTheGridFsMenuAndItsViewListsTheFiles() {
		DatabaseNode shop = shop();
		// With no bucket selected the item is disabled; selecting the bucket, the first child of
		// shop's GridFS folder, enables it and Drop Bucket.
		assertFalse(menuItem("GridFS/Open GridFS View").isEnabled());
		tree().selectElement(shop.getProcedureStore().getChildren().get(0), true);
		MenuItem open = menuItem("GridFS/Open GridFS View");
		assertTrue(open.isEnabled());
		assertTrue(menuItem("GridFS/Drop Bucket").isEnabled());
		menu("GridFS/Open GridFS View");
		GridFsViewTab view = find(shell, GridFsViewTab.class, v -> true);
		Table files = find(view, Table.class, t -> true);
		waitFor(() -> files.getItemCount() == 2, 20);

		files.setSelection(0);
		// A null handler only presses the named button.
		answer("Remove files", "Remove files", null);
		menu("GridFS/Remove File(s)");
		// Waits for both sides: one file left on the server and one row left in the view.
		waitFor(() -> client.getDatabase("shop").getCollection("images.files").countDocuments() == 1 && files.getItemCount() == 1, 20);
	}

	@Test
	void copiedBucketIsPastedIntoAnotherDatabaseAndDropped() {
		DatabaseNode shop = shop();
		tree().selectElement(shop.getProcedureStore().getChildren().get(0), true);
		answer("Copy Buckets", "OK", null);
		menu("GridFS/Copy Bucket");
		DatabaseNode crm = node.findChild("crm");
		AtomicBoolean loaded = new AtomicBoolean();
		// crm is refreshed first and the callback marks it loaded, so the paste goes into a loaded
		// database node.
		tree().refreshNodeThen(crm, () -> loaded.set(true));
		waitFor(loaded::get, 20);
		tree().selectElement(crm, true);
		tree().pasteConnectionItems();
		waitFor(() -> client.getDatabase("crm").getCollection("images.files").countDocuments() > 0
				&& client.getDatabase("crm").getCollection("images.chunks").countDocuments() > 0, 20);

		// The bucket is selected again from a fresh shop() lookup, because the selection moved to
		// crm for the paste.
		tree().selectElement(shop().getProcedureStore().getChildren().get(0), true);
		answer("Drop Collection", "Drop collections", null);
		menu("GridFS/Drop Bucket");
		// Done once neither of the bucket's two collections is left in shop.
		waitFor(() -> java.util.Collections.disjoint(client.getDatabase("shop").listCollectionNames().into(new java.util.ArrayList<>()),
				List.of("images.files", "images.chunks")), 20);
	}

	@Test
	void indexManagerListsTheIndexesOnOpening() {
		tree().selectElement(shop().findCollection("items"), true);
		client.getDatabase("shop").getCollection("items").createIndex(new Document("name", 1));
		// The index is created before the tab opens, so the first read lists it; the two rows are
		// _id_ and name_1, which holds only if the other tests have dropped their indexes.
		IndexManagerTab tab = window.openIndexManager();
		Tree indexes = find(tab, Tree.class, t -> true);
		waitFor(() -> indexes.getItemCount() == 2, 10);
		assertEquals("_id_", indexes.getItem(0).getText());
		// The tab's title is the collection name followed by " - Indexes".
		assertEquals("items - Indexes", tab.getTabItem().getText());
	}

	@Test
	void indexManagerHidesAndUnhidesTheSelectedIndex() {
		tree().selectElement(shop().findCollection("items"), true);
		client.getDatabase("shop").getCollection("items").createIndex(new Document("qty", 1));
		IndexManagerTab tab = window.openIndexManager();
		Tree indexes = find(tab, Tree.class, t -> true);
		waitFor(() -> java.util.Arrays.stream(indexes.getItems()).anyMatch(i -> i.getText().equals("qty_1")), 10);
		org.eclipse.swt.widgets.ToolItem hide = java.util.Arrays.stream(find(tab, org.eclipse.swt.widgets.ToolBar.class, b -> true).getItems())
				.filter(i -> i.getText().equals("Hide index")).findFirst().orElseThrow();
		// Two passes on the same index: first it is hidden, then unhidden.
		for (boolean hidden : new boolean[] { true, false }) {
			// the selected row's Hide toggle shows its current state once the list has been read again
			waitFor(() -> {
				// The row is looked up and selected again on each poll, since reading the list
				// again replaces its items.
				TreeItem row = java.util.Arrays.stream(indexes.getItems()).filter(i -> i.getText().equals("qty_1")).findFirst().orElseThrow();
				indexes.setSelection(row);
				Event select = new Event();
				select.item = row;
				indexes.notifyListeners(SWT.Selection, select);
				return hide.getEnabled() && hide.getSelection() != hidden;
			}, 10);
			// The toggle's state is set before the Selection event, as a click would change it
			// first.
			hide.setSelection(hidden);
			hide.notifyListeners(SWT.Selection, new Event());
			// The server's listing is expected to carry a "hidden" key on the index only while it
			// is hidden, so the check is containsKey equal to the pass's value: present on the
			// first pass, absent on the second.
			waitFor(() -> client.getDatabase("shop").getCollection("items").listIndexes().into(new java.util.ArrayList<>()).stream()
					.anyMatch(d -> d.get("name").equals("qty_1") && d.containsKey("hidden") == hidden), 10);
		}
		client.getDatabase("shop").getCollection("items").dropIndex("qty_1");
	}

	@Test
	void hidingAnIndexDroppedOnTheServerReportsTheServersError() {
		client.getDatabase("shop").getCollection("items").createIndex(new Document("gone", 1));
		// Called only so the shop database node is loaded before the tree is searched for the
		// index.
		shop();
		// the index's node selected in the connection tree, as a click on it does, once the tree lists it
		waitFor(() -> {
			// Expands six levels, deep enough for the tree to create the index nodes below the
			// collection.
			tree().getTreeViewer().expandToLevel(6);
			pump(100);
			t3.utils.treeview.CollectionNode3 items = tree().findCollectionNode(node.getConnection(), "shop", "items");
			if (items == null || items.findIndex("gone_1") == null) {
				return false;
			}
			tree().selectElement(items.findIndex("gone_1"), true);
			return !tree().getTreeViewer().getStructuredSelection().isEmpty();
		}, 20);
		// The index is dropped on the server only after the tree lists and selects it, so Hide
		// Index acts on an index the server no longer has.
		client.getDatabase("shop").getCollection("items").dropIndex("gone_1");
		List<String> message = new java.util.ArrayList<>();
		// The Error dialog's texts are collected from all its StyledText widgets, as the message's
		// place in the dialog is not fixed.
		answer("Error", "OK", s -> findAll(s, org.eclipse.swt.custom.StyledText.class).forEach(t -> message.add(t.getText())));
		menu("Index/Hide Index");
		waitFor(() -> !message.isEmpty(), 10);
		assertTrue(String.join(" ", message).contains("cannot find index"), String.join(" ", message));
	}

	/** Selects the index row with this name as a click on it does, once the list shows it. */
	static void selectIndex(Tree indexes, String name) {
		waitFor(() -> java.util.Arrays.stream(indexes.getItems()).anyMatch(i -> i.getText().equals(name)), 10);
		TreeItem row = java.util.Arrays.stream(indexes.getItems()).filter(i -> i.getText().equals(name)).findFirst().orElseThrow();
		indexes.setSelection(row);
		Event select = new Event();
		select.item = row;
		indexes.notifyListeners(SWT.Selection, select);
	}

	static org.eclipse.swt.widgets.ToolItem toolItem(IndexManagerTab tab, String text) {
		// Fails the test through orElseThrow when the tab's toolbar has no item with this text.
		return java.util.Arrays.stream(find(tab, org.eclipse.swt.widgets.ToolBar.class, b -> true).getItems())
				.filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	@Test
	void indexDetailsOfAPlainIndexCloseWithTheirOkButton() {
		tree().selectElement(shop().findCollection("items"), true);
		client.getDatabase("shop").getCollection("items").createIndex(new Document("price", 1));
		try {
			IndexManagerTab tab = window.openIndexManager();
			selectIndex(find(tab, Tree.class, t -> true), "price_1");
			AtomicBoolean okEnabled = new AtomicBoolean();
			// The OK button's state is read before the answer presses it.
			answer("View details", "OK", s -> okEnabled.set(button(s, "OK").isEnabled()));
			press(toolItem(tab, "View details"));
			assertTrue(okEnabled.get());
		} finally {
			client.getDatabase("shop").getCollection("items").dropIndex("price_1");
		}
	}

	@Test
	void indexDetailsOfATextIndexListItsTextField() {
		tree().selectElement(shop().findCollection("items"), true);
		// a text index as the server lists it: the text fields are in the weights, the key holds _fts and _ftsx
		client.getDatabase("shop").runCommand(new Document("createIndexes", "items").append("indexes", List.of(
				new Document("key", new Document("_fts", "text").append("_ftsx", 1)).append("name", "title_text")
						.append("weights", new Document("title", 1)).append("textIndexVersion", 3))));
		try {
			IndexManagerTab tab = window.openIndexManager();
			selectIndex(find(tab, Tree.class, t -> true), "title_text");
			List<String> fields = new java.util.ArrayList<>();
			answer("View details", "OK", s -> {
				// The fields table is found by the header of its first column, "Field name".
				Table table = find(s, Table.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("Field name"));
				for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
					fields.add(item.getText(0));
				}
			});
			press(toolItem(tab, "View details"));
			// Only the weighted field is listed, not the _fts and _ftsx entries of the key.
			assertEquals(List.of("title"), fields);
		} finally {
			// Dropped in finally so the extra index does not change the counts other tests expect.
			client.getDatabase("shop").getCollection("items").dropIndex("title_text");
		}
	}
}
