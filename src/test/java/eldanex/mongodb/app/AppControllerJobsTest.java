/*
 * Drives the main window's connection jobs on an in-process MongoServer: setUp seeds databases
 * shop and scratch, builds the window and controller on a new shell, and starts a timer that
 * closes dialogs left open. Tests run in @Order sequence. The connection opened at order 1 is
 * stored in a static field that later tests reach through node() and shop(), and the last test
 * disconnects it. answer() polls with timers while a controller call shows its dialog, so each
 * answer is queued before the call that opens it.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.state.StateManager;
import app.utils.settings.AppProperties;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectMode;
import app.utils.connman.Connection4;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ViewNode;

/**
 * The main window's connection jobs, as the window joins them: a new connection is built in the connection
 * dialog and opened into the connection tree, and the tree's database and collection actions run against an
 * in-process server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppControllerJobsTest {

	/**
	 * The in-process server; bound in setUp and shut down in tearDown.
	 */
	static MongoServer server;
	/**
	 * Raw client used to seed data and to check the server's state independently of the window.
	 */
	static MongoClient client;
	static Display display;
	static Shell shell;
	static AppWindow window;
	static AppController controller;
	/**
	 * The port the server bound, used to build the connection in the first two tests.
	 */
	static int port;
	/**
	 * Null until connectionOpensIntoTheTree sets it; node(), shop() and the later tests depend on
	 * that test running first.
	 */
	static Connection3 connection;

	@BeforeAll
	static void setUp() throws Exception {
		// A fresh temporary directory as user.home, so any files the program derives from it start
		// empty.
		System.setProperty("user.home", Files.createTempDirectory("start-home").toString());
		server = new MongoServer(new StandInBackend());
		// The port is read from the returned address rather than fixed.
		InetSocketAddress a = server.bind();
		client = MongoClients.create("mongodb://127.0.0.1:" + a.getPort());
		MongoDatabase shop = client.getDatabase("shop");
		// items gets _id 0 to 4; orders, old and logs get one document each, as targets for the
		// clear, rename and drop tests.
		for (int i = 0; i < 5; i++) {
			shop.getCollection("items").insertOne(new Document("_id", i).append("name", "item" + i));
		}
		shop.getCollection("orders").insertOne(new Document("_id", 1));
		shop.getCollection("old").insertOne(new Document("_id", 1));
		shop.getCollection("logs").insertOne(new Document("_id", 1));
		// The scratch database exists only through this insert; the drop test removes it.
		client.getDatabase("scratch").getCollection("tmp").insertOne(new Document("_id", 1));
		display = Display.getDefault();
		// As AppLauncher.run prepares the display before the window is built.
		AppInfo.initialize();
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		ThemeSettings.instance.applyTheme(display);
		StateManager.initializeAt(AppPaths.getHomeRoamingFile("state"));
		StateManager.getInstance().start();
		shell = new Shell(display);
		// AppLauncher.run keeps the shell it builds the window in as the main shell.
		var mainShell = AppLauncher.class.getDeclaredField("mainShell");
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		window = AppWindow.getOrCreate(shell);
		controller = new AppController(window);
		// Runs every 3000 ms: the first tick that sees a visible dialog only marks it "seen", and
		// the next tick closes it if it is still open. A dialog therefore stays open 3 to 6 s
		// before it is reported.
		display.timerExec(3000, new Runnable() {
			@Override
			public void run() {
				// A dialog that no test answers is reported and closed, so it fails the test instead of blocking it.
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						StringBuilder sb = new StringBuilder("Unanswered dialog: " + s.getText());
						for (org.eclipse.swt.widgets.Label l : findAll(s, org.eclipse.swt.widgets.Label.class)) {
							sb.append(" | ").append(l.getText());
						}
						System.err.println(sb);
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				// The timer stops rescheduling itself once tearDown disposes the shell.
				if (!shell.isDisposed()) {
					display.timerExec(3000, this);
				}
			}
		});
		port = a.getPort();
	}

	@AfterAll
	static void tearDown() {
		// Disposing the shell also ends the dialog watchdog above.
		shell.dispose();
		client.close();
		server.shutdownNow();
	}

	/**
	 * Pumps SWT events for up to 20 s until done is true; on timeout it returns silently, so
	 * callers assert the condition again afterwards.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is pending, sleep blocks until one arrives, and the timers used by
			// answer() also wake it.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Answers the next dialog with this title: types the text into its first field, presses the button. */
	static void answer(String title, String text, String button) {
		// A null text leaves the dialog's fields as they are and only presses the button.
		answer(title, button, s -> {
			if (text != null) {
				find(s, Text.class).setText(text);
			}
		});
	}

	/** Answers the next dialog with this title: fills it in, presses the button. */
	static void answer(String title, String button, java.util.function.Consumer<Shell> fill) {
		// Polls every 100 ms for a visible shell with this title that has the named button. The
		// fill runs just before the press, and the poll stops after one press, so each call
		// answers exactly one dialog.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && title.equals(s.getText())) {
						for (Button b : findAll(s, Button.class)) {
							// Ampersands mark SWT mnemonics in button labels and are removed
							// before comparing.
							if (b.getText().replace("&", "").equals(button)) {
								fill.accept(s);
								b.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
								return;
							}
						}
					}
				}
				// Not found yet: poll again; there is no limit, so an unanswered call keeps
				// polling.
				display.timerExec(100, this);
			}
		});
	}

	/** The text field that follows the label with this text. */
	static Text textAfter(Composite c, String label) {
		for (org.eclipse.swt.widgets.Label l : findAll(c, org.eclipse.swt.widgets.Label.class)) {
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				// Searches the label's later siblings in the same parent and returns the first
				// Text, even if other labels come between; null if none follows.
				for (int i = java.util.Arrays.asList(siblings).indexOf(l) + 1; i < siblings.length; i++) {
					if (siblings[i] instanceof Text) {
						return (Text) siblings[i];
					}
				}
			}
		}
		return null;
	}

	static <T extends Control> T find(Composite c, Class<T> type) {
		List<T> all = findAll(c, type);
		// The first match in findAll's depth-first order, or null when none exists.
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Each child is added before its own descendants, and the search recurses through every nested
	 * Composite.
	 */
	static <T extends Control> List<T> findAll(Composite c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Composite) {
				out.addAll(findAll((Composite) child, type));
			}
		}
		return out;
	}

	static ConnectionNode node() {
		// Valid only after the connection test has set connection.
		return window.getResultsView().getConnectionNode(connection);
	}

	static DatabaseNode shop() {
		DatabaseNode db = node().findChild("shop");
		// Loaded as the tree loads an expanded database.
		java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
		// The callback fires once the database's children are loaded, so findCollection and
		// findFunction see them.
		window.getResultsView().refreshNodeThen(db, () -> loaded.set(true));
		waitFor(loaded::get);
		return db;
	}

	@Test
	@Order(0)
	void newConnectionDialogBuildsTheConnection() {
		// The first page gets the URI in its first text field and Next is pressed. The answer
		// below fills the named fields and presses Save once a Save button is shown.
		answer("New Connection", "mongodb://127.0.0.1:" + port, "Next");
		answer("New Connection", "Save", s -> {
			textAfter(s, "Connection name:").setText("local");
			textAfter(s, "Server:").setText("127.0.0.1");
			textAfter(s, "Port:").setText(String.valueOf(port));
		});
		// createNewConnection returns only after the dialog is closed, so the answers queued above
		// run while it is open.
		Connection4 created = controller.getConnectionManager().createNewConnection();
		assertEquals("local", created.getName());
		assertEquals("127.0.0.1:" + port, created.getServerInfo());
	}

	@Test
	@Order(1)
	void connectionOpensIntoTheTree() {
		// What the connection dialog builds for a standalone server.
		Connection4 info = new Connection4();
		info.setName("local");
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		info.applyDefaults();
		controller.startConnection(info, window.createSessionFactory(), null, ConnectMode.CONNECT);
		// The connection opens asynchronously; the node appears when it is done.
		waitFor(() -> controller.getConnectionNodes().size() == 1);
		connection = ((ConnectionNode) controller.getConnectionNodes().get(0)).getConnection();
		assertEquals(1, controller.getConnectionNodes().size());
		assertNotNull(node().findChild("shop"));
		assertNotNull(node().findChild("scratch"));
		// One root item in the tree for the single connection.
		assertEquals(1, window.getResultsView().getTree().getItemCount());
		assertNotNull(shop().findCollection("items"));
	}

	@Test
	@Order(2)
	void clearCollectionKeepsTheCollection() {
		answer("Clear Collection", null, "Clear Collection");
		controller.clearCollections(List.of(shop().findCollection("orders")));
		waitFor(() -> client.getDatabase("shop").getCollection("orders").countDocuments() == 0);
		assertEquals(0, client.getDatabase("shop").getCollection("orders").countDocuments());
		// The collection still exists after clearing, with 0 documents.
		assertTrue(client.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("orders"));
	}

	@Test
	@Order(3)
	void dropCollectionRemovesIt() {
		answer("Drop Collection", null, "Drop Collection");
		controller.confirmDropCollections(List.of(shop().findCollection("logs")));
		waitFor(() -> !names("shop").contains("logs"));
		assertFalse(names("shop").contains("logs"));
	}

	@Test
	@Order(4)
	void renameCollectionRenamesIt() {
		CollectionNode3 old = shop().findCollection("old");
		answer("Rename Collection", "renamed", "OK");
		controller.renameCollection(old);
		waitFor(() -> names("shop").contains("renamed"));
		assertTrue(names("shop").contains("renamed"));
		assertFalse(names("shop").contains("old"));
	}

	/**
	 * Shares order value 4 with the rename test; the two use different collections, so their
	 * relative order does not matter.
	 */
	@Test
	@Order(4)
	void renameViewToACollectionNameKeepsTheView() {
		// A view on items with an empty pipeline, named cheap.
		client.getDatabase("shop").createView("cheap", "items", List.of());
		ViewNode view = shop().findFunction("cheap");
		java.util.concurrent.atomic.AtomicBoolean refused = new java.util.concurrent.atomic.AtomicBoolean();
		// The new name "orders" is taken by an existing collection, so an Error dialog is expected
		// next and its OK press sets refused.
		answer("Rename View", "orders", "OK");
		answer("Error", "OK", _ -> refused.set(true));
		controller.viewDocument(view);
		waitFor(refused::get);
		// The failed rename leaves the view under its old name.
		assertTrue(names("shop").contains("cheap"));
	}

	@Test
	@Order(5)
	void dropDatabaseRemovesIt() {
		answer("Drop Database", null, "Drop Database");
		controller.dropDatabases(List.of(node().findChild("scratch")));
		// Checked through the raw client's database list, not the tree.
		waitFor(() -> !client.listDatabaseNames().into(new ArrayList<>()).contains("scratch"));
		assertFalse(client.listDatabaseNames().into(new ArrayList<>()).contains("scratch"));
	}

	@Test
	@Order(6)
	void addDatabaseShowsItInTheTree() {
		answer("Add Database", "fresh", "OK");
		controller.createDatabase(node());
		// The tree is refreshed asynchronously, so this waits for the new child node.
		waitFor(() -> node().findChild("fresh") != null);
		assertNotNull(node().findChild("fresh"));
	}

	@Test
	@Order(7)
	void disconnectRemovesTheNode() {
		// Runs last: the connection that earlier tests used is closed and its node removed.
		assertTrue(controller.disconnect(connection));
		assertEquals(0, controller.getConnectionNodes().size());
	}

	/**
	 * Collection names read straight from the server, independent of the tree's state.
	 */
	static List<String> names(String db) {
		return client.getDatabase(db).listCollectionNames().into(new ArrayList<>());
	}
}
