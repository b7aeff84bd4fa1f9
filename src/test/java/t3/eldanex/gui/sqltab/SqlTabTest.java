package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.*;


import static t3.eldanex.gui.aggregation.RuntimeFixture.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocumentViewBase;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.utils.mapping.aggregate.FindQuery;

/** The SQL tab as the main window opens it: a statement is translated to MongoDB and run. */
class SqlTabTest {

	@BeforeAll
	static void setUp() throws Exception {
		RuntimeFixture.start();
	}

	@AfterAll
	static void tearDown() {
		RuntimeFixture.stop();
	}

	@Test
	void selectRunsAsFindAndGroupByAsAggregate(@TempDir Path dir) throws Exception {
		// the statements come in as files opened into the tab
		String file = dir.resolve("orders.sql").toString();
		SqlTab tab = AppWindow.getInstance().openSqlTab(null, connection, "shop", "orders", "test");
		assertNotNull(tab);

		// The statement goes into the tab's file, and runCurrentStatement runs it from there.
		tab.writeFile(file, "SELECT item, qty FROM orders WHERE qty > 1");
		tab.runCurrentStatement();
		DocumentViewBase results = tab.getActiveResults();
		// A plain SELECT runs as a find: the results view holds a FindQuery, and the WHERE qty > 1
		// becomes $gt.
		FindQuery find = (FindQuery) results.getCollectionInfo();
		assertEquals("orders", find.getCollectionName());
		assertTrue(find.getQueryString().contains("$gt"), find.getQueryString());

		tab.writeFile(file, "SELECT item, SUM(qty) FROM orders GROUP BY item");
		tab.runCurrentStatement();
		// Wait until the grouped statement's results view is there.
		waitFor(() -> tab.getActiveResults() != null);
		// a grouped statement runs as an aggregation into its own results view
		assertTrue(tab.getActiveResults() instanceof RefreshableDocsTab);
		assertEquals("shop", tab.getActiveResults().getDbName());
		tab.dispose();
	}
}
