package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.*;


import static t3.eldanex.gui.aggregation.RuntimeFixture.*;
import static eldanex.mongodb.app.LaunchedApp.findAll;
import static eldanex.mongodb.app.LaunchedApp.read;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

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

		tab.writeFile(file, "SELECT item, qty FROM orders WHERE qty > 1");
		tab.runCurrentStatement();
		DocumentViewBase results = tab.getActiveResults();
		FindQuery find = (FindQuery) results.getCollectionInfo();
		assertEquals("orders", find.getCollectionName());
		assertTrue(find.getQueryString().contains("$gt"), find.getQueryString());

		tab.writeFile(file, "SELECT item, SUM(qty) FROM orders GROUP BY item");
		tab.runCurrentStatement();
		waitFor(() -> tab.getActiveResults() != null);
		// a grouped statement runs as an aggregation into its own results view
		assertTrue(tab.getActiveResults() instanceof RefreshableDocsTab);
		assertEquals("shop", tab.getActiveResults().getDbName());
		tab.dispose();
	}

	@Test
	void saveFileKeepsToTheOpenedFileAndSaveFileAsAsksForOne(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("orders.sql");
		Files.writeString(file, "SELECT * FROM orders");
		SqlTab tab = AppWindow.getInstance().openSqlTab(null, connection, "shop", "orders", "test");
		// a file saved before, opened into the tab as File > Open does, then edited
		tab.reopenFile(file.toString());
		StyledText editor = findAll(tab, StyledText.class).stream().filter(t -> t.getText().contains("SELECT")).findFirst().get();
		editor.setText("SELECT item FROM orders WHERE qty > 1");

		// the save drop-down's Save file and Save file as
		assertFalse(dialogShown(() -> saveMenuItem(tab, "Save file").notifyListeners(SWT.Selection, new Event())));
		waitFor(() -> read(file).equals("SELECT item FROM orders WHERE qty > 1"));
		waitFor(() -> !tab.isModified());
		assertTrue(dialogShown(() -> saveMenuItem(tab, "Save file as").notifyListeners(SWT.Selection, new Event())));
		tab.dispose();
	}

	/** The item of the tab's save drop-down whose text (mnemonic and shortcut aside) is this. */
	private static MenuItem saveMenuItem(SqlTab tab, String text) {
		for (Control c : findAll(tab, Control.class)) {
			Menu menu = c.getMenu();
			if (menu != null && !menu.isDisposed()) {
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems()) {
					if (item.getText().replace("&", "").replaceAll("\\s{3,}.*$", "").equals(text)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/** Runs the action; true when it opened a dialog (the native file dialog) still open a second in, which Escape then closes. */
	private static boolean dialogShown(Runnable action) {
		boolean[] running = { true };
		boolean[] shown = { false };
		display.timerExec(1000, new Runnable() {
			public void run() {
				if (!running[0]) {
					return;
				}
				shown[0] = true;
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.keyCode = SWT.ESC;
					key.character = SWT.ESC;
					display.post(key);
				}
				display.timerExec(1000, this);
			}
		});
		action.run();
		running[0] = false;
		return shown[0];
	}
}
