package app.eldanex.gui.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionUriCodec;
import app.utils.document.DocumentField2;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.connman.connector.CursorContext;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Server Status and Collection Statistics tabs, as the window opens them, read from the server.
 */
class StatsTabTest {

	static MongoServer server;
	static Connection3 connection;
	static Display display;
	static Shell shell;
	static AppWindow window;

	@BeforeAll
	static void setUp() throws Exception {
		// One server, connection and window serve all tests. The single seeded shop.items document
		// is the count 1 the stats test expects.
		server = new MongoServer(new StandInBackend());
		int port = server.bind().getPort();
		connection = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port).getFirst().openConnection();
		connection.getClient().getDatabase("shop").getCollection("items")
				.insertOne(new Document("_id", 1).append("name", "pen"));
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		AppInfo.initialize();
		StateManager.initializeAt(Files.createTempDirectory("state").resolve("state"));
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		shell = new Shell(display);
		// mainShell is set by reflection, so code asking the launcher for its shell gets this one.
		java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		window = AppWindow.getOrCreate(shell);
		new AppController(window);
	}

	@AfterAll
	static void tearDown() {
		// The shell is disposed first, then the connection is closed before the server stops.
		shell.dispose();
		CursorContext.getInstance().closeConnection(connection);
		server.shutdownNow();
	}

	@Test
	void serverStatusShowsTheServersAnswer() {
		ServerStatusTab tab = ServerStatusTab.create((Composite) window.getTabArea().getActiveFolder(), window, connection);
		DocumentField2 status = firstDocument(tab);
		assertNotNull(status.getField("uptime"));
	}

	@Test
	void collectionStatsShowsTheCollectionsCount() {
		CollectionStatsTab tab = CollectionStatsTab.create((Composite) window.getTabArea().getActiveFolder(), window,
				connection);
		tab.setDbName("shop");
		tab.setCollectionName("items");
		DocumentField2 stats = firstDocument(tab);
		assertEquals(1, ((Number) stats.getField("count").getValue()).intValue());
	}

	@Test
	void lastPageOfAllCollectionStatsShowsTheLastFullPage() {
		// Four collections at a page size of 2 make two full pages, so the last page holds 2 rows.
		for (String name : new String[] { "a", "b", "c", "d" }) {
			connection.getClient().getDatabase("paged").getCollection(name).insertOne(new Document("_id", 1));
		}
		AllCollectionStatsTab tab = AllCollectionStatsTab.create((Composite) window.getTabArea().getActiveFolder(), window,
				connection);
		tab.setDbName("paged");
		tab.setPageSize(2);
		// The first page must be shown before Last Page is pressed.
		firstDocument(tab);
		// notifyListeners runs the button's selection handler as a click would.
		tab.lastPageButton.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> tab.getDocuments() != null && tab.getDocuments().size() == 2);
		assertEquals(2, tab.getDocuments().size());
	}

	private static DocumentField2 firstDocument(StatsTab tab) {
		// getDocuments is null until the first load ends, so both checks are needed.
		waitFor(() -> tab.getDocuments() != null && tab.getDocuments().size() > 0);
		return tab.getDocuments().getDocument(0);
	}

	/**
	 * Waits up to 10 s and never fails itself; the assertion after it does. It sleeps 20 ms only
	 * when no event was pending.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
