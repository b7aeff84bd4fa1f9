package t3.eldanex.gui.quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.CollectionTab;
import app.utils.TabCloseUtils;
import app.utils.connman.Connection3;
import app.utils.state.StateManager;
import eldanex.mongodb.app.LaunchedApp;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.treeview.ConnectionNode;

/**
 * The welcome page: the tab loads its page into the browser and fills it through the page's
 * functions, and Help > Quickstart brings the tab back once it was closed.
 */
class QuickstartTabTest {

	@BeforeAll
	static void start() throws Exception {
		LaunchedApp.start();
	}

	@AfterAll
	static void stop() {
		LaunchedApp.stop();
	}

	@Test
	void pageLoadsAndShowsTheUpdatesOfTheTab() {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			ThemeSettings.instance.applyTheme(display);
			StateManager.initialize();
			final QuickstartTab tab = QuickstartTab.create(shell);
			shell.setSize(900, 700);
			shell.open();
			// The page-filling scripts call functions the page defines, so wait until the page
			// reports loaded, updatePageText exists and the document is complete; running them
			// earlier would call undefined functions.
			waitFor(display, () -> tab.isPageLoaded() && Boolean.TRUE.equals(tab.browser.evaluate("return typeof updatePageText === 'function' && document.readyState === 'complete';")));
			assertEquals(Boolean.TRUE, tab.browser.evaluate("return typeof jQuery === 'function';"));

			final StringBuilder script = new StringBuilder();
			tab.appendTitle(script);
			tab.appendSubtitle(script);
			tab.appendAchievements(script);
			tab.appendLicenseSection(script);
			tab.appendHighlights(script);
			tab.runScript(script.toString());
			// The title stays empty until the script has taken effect, so wait for it instead of
			// reading once.
			waitFor(display, () -> !"".equals(tab.browser.evaluate("return $('#page-title').text();")));

			assertTrue(((String) tab.browser.evaluate("return $('#page-title').text();")).startsWith("Welcome to "));
			assertTrue(((Number) tab.browser.evaluate("return $('#highlights-list li').length;")).intValue() >= 2);
			assertTrue(((Number) tab.browser.evaluate("return $('#mylicense-links li').length;")).intValue() >= 1);
			assertEquals(Boolean.FALSE, tab.browser.evaluate("return $('#recent-empty').hasClass('hidden');"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void recentConnectionWithAQuoteInItsNameIsListed() {
		// a saved connection the user connected to: the first of the recent connections
		LaunchedApp.connectSaved("Bob's shop").storeLastAccessed(java.time.Instant.now());
		// With a limit of 1, only the connection just stamped as last accessed is listed.
		app.utils.settings.AppProperties.getInstance().setRecentConnectionsLimit(1);
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			final QuickstartTab tab = QuickstartTab.create(shell);
			shell.setSize(900, 700);
			shell.open();
			waitFor(display, () -> tab.isPageLoaded() && Boolean.TRUE.equals(tab.browser.evaluate("return typeof updateRecentConnection === 'function' && document.readyState === 'complete';")));

			final StringBuilder script = new StringBuilder();
			tab.appendRecentConnections(script);
			// Browser.evaluate returns only once the script has run, so the list can be read
			// straight after without waiting.
			tab.browser.evaluate(script.toString());
			// The apostrophe must survive being put into the script's string literals; the name
			// shows in the list only if it does.
			assertTrue(((String) tab.browser.evaluate("return $('#recent-list a').text();")).contains("Bob's shop"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void helpQuickstartBringsBackItsTabOnceClosed() {
		LaunchedApp.client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		LaunchedApp.connect("shop");
		Connection3 connection = ((ConnectionNode) LaunchedApp.controller.getConnectionNodes().get(0)).getConnection();
		CollectionTab collection = LaunchedApp.window.openCollectionView(connection, "shop", "orders", "orders");
		// the collection tab's Close Other Tabs closes the Quickstart tab
		TabCloseUtils.closeOtherTabs(collection.getTabItem());
		// Close Other Tabs on the collection tab removes the Quickstart tab, so no tab with that
		// title is left.
		assertNull(quickstartTab());

		LaunchedApp.menu("Help/Quickstart");
		TabItem2 quickstart = quickstartTab();
		assertNotNull(quickstart);
		// Help > Quickstart must also make the tab the selected one of its container, not just add
		// it.
		assertSame(quickstart, quickstart.getParent().getSelection());
	}

	/** The main window's tab titled Quickstart, or null. */
	private static TabItem2 quickstartTab() {
		// Every TabContainer under the main shell is searched, since the tab can sit in any of
		// them.
		return LaunchedApp.findAll(LaunchedApp.shell, TabContainer.class).stream().flatMap(f -> Arrays.stream(f.getTabs()))
				.filter(t -> "Quickstart".equals(t.getText())).findFirst().orElse(null);
	}

	/**
	 * Pumps the display's events on this thread until the condition holds, and fails after 30
	 * seconds.
	 */
	private static void waitFor(Display display, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep() after 50 ms, so the condition is checked again
				// even when no event arrives.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}
}
