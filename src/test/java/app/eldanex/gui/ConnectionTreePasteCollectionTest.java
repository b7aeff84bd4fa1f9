package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.*;
import static t3.eldanex.gui.aggregation.RuntimeFixture.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectMode;
import app.utils.connman.Connection4;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

/** The connection tree's copy of a collection, pasted onto another database, as the tree's actions run it. */
class ConnectionTreePasteCollectionTest {

	@BeforeAll
	static void setUp() throws Exception {
		RuntimeFixture.start();
		display.timerExec(3000, new Runnable() {
			@Override
			public void run() {
				// A dialog left open is reported and closed, so it fails the test instead of blocking it.
				for (Shell s : display.getShells()) {
					// A shell is closed only on the tick after it was first marked, so a dialog
					// stays open at least 3 s and at most about 6 s before it is closed.
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						System.err.println("Unanswered dialog: " + s.getText());
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				// The check re-arms only while the main shell lives, so it stops once the fixture
				// disposes it.
				if (!shell.isDisposed()) {
					display.timerExec(3000, this);
				}
			}
		});
	}

	@AfterAll
	static void tearDown() {
		RuntimeFixture.stop();
	}

	@Test
	void pastedCollectionHoldsTheSourceDocuments() {
		// Writing a document creates the archive database, so the connection lists it and
		// findChild can find it.
		connection.getDatabase2("archive").getCollection("old").insertOne(new Document("_id", 1));
		AppWindow window = AppWindow.getInstance();
		AppController controller = window.getAppController();
		Connection4 info = new Connection4();
		info.setName("paste");
		info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		info.applyDefaults();
		int before = controller.getConnectionNodes().size();
		controller.startConnection(info, window.createSessionFactory(), null, ConnectMode.CONNECT);
		waitFor(() -> controller.getConnectionNodes().size() > before);
		// The node at index before is taken as the one this connect added, which holds only if new
		// nodes are appended.
		ConnectionNode node = (ConnectionNode) controller.getConnectionNodes().get(before);
		ConnectionTreeView tree = window.getResultsView();
		DatabaseNode shop = load(tree, node.findChild("shop"));
		DatabaseNode archive = load(tree, node.findChild("archive"));

		tree.selectElement(shop.findCollection("orders"), true);
		// the copy's hint, answered as a user does
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && "Copy Collections".equals(s.getText())) {
						press(s, "OK");
						return;
					}
				}
				if (!shell.isDisposed()) {
					display.timerExec(100, this);
				}
			}
		});
		tree.copyCollections();
		tree.selectElement(archive, true);
		tree.pasteConnectionItems();

		// shop.orders holds 3 documents, 2 with item "a", so the copy must match both counts while
		// the source keeps its 3.
		waitFor(() -> connection.getDatabase2("archive").getCollection("orders").countDocuments() == 3);
		assertEquals(2, connection.getDatabase2("archive").getCollection("orders").countDocuments(new Document("item", "a")));
		assertEquals(3, connection.getDatabase2("shop").getCollection("orders").countDocuments());
	}

	/**
	 * Returns the same node once its children are loaded, so findChild and findCollection see
	 * them.
	 */
	private static DatabaseNode load(ConnectionTreeView tree, DatabaseNode db) {
		// as the tree loads an expanded database
		AtomicBoolean loaded = new AtomicBoolean();
		tree.refreshNodeThen(db, () -> loaded.set(true));
		waitFor(loaded::get);
		return db;
	}

	/**
	 * This is a depth-first search that strips '&' mnemonic markers before comparing, so "&OK"
	 * matches "OK". It returns false if no button matches.
	 */
	private static boolean press(Composite c, String label) {
		for (Control child : c.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) {
				child.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (child instanceof Composite && press((Composite) child, label)) {
				return true;
			}
		}
		return false;
	}
}
