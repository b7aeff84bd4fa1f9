package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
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
import app.eldanex.gui.viewer.GridFsViewTab2;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

/** GridFS from the main menu and the index manager, as the window joins them. */
class GridFsAndIndexManagerJobsTest {
	static ConnectionNode node;

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		GridFSBucket images = GridFSBuckets.create(client.getDatabase("shop"), "images");
		for (String name : new String[] { "a.txt", "b.txt" }) {
			images.uploadFromStream(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
		}
		for (int i = 0; i < 8; i++) {
			client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", i));
		}
		connect("grid");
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
		DatabaseNode db = node.findChild("shop");
		AtomicBoolean loaded = new AtomicBoolean();
		tree().refreshNodeThen(db, () -> loaded.set(true));
		waitFor(loaded::get, 20);
		return db;
	}

	@Test
	void selectedBucketEnablesTheGridFsMenuAndItsViewListsTheFiles() {
		DatabaseNode shop = shop();
		assertFalse(menuItem("GridFS/Open GridFS View").isEnabled());
		tree().selectElement(shop.getProcedureStore().getChildren().get(0), true);
		MenuItem open = menuItem("GridFS/Open GridFS View");
		assertTrue(open.isEnabled());
		assertTrue(menuItem("GridFS/Drop Bucket").isEnabled());
		menu("GridFS/Open GridFS View");
		GridFsViewTab2 view = find(shell, GridFsViewTab2.class, v -> true);
		waitFor(() -> find(view, Table.class, t -> true).getItemCount() == 2, 20);
	}

	@Test
	void indexManagerListsTheIndexesOnOpening() {
		tree().selectElement(shop().findCollection("items"), true);
		client.getDatabase("shop").getCollection("items").createIndex(new Document("name", 1));
		IndexManagerTab tab = window.openIndexManager();
		Tree indexes = find(tab, Tree.class, t -> true);
		waitFor(() -> indexes.getItemCount() == 2, 10);
		assertEquals("_id_", indexes.getItem(0).getText());
		assertEquals("items - Indexes", tab.getTabItem().getText());
	}
}
