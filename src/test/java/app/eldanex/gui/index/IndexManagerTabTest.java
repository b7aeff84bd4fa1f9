package app.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.index.model.IndexInfo;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionUriCodec;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.connman.connector.CursorContext;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.task.TaskRunner;

/**
 * Index manager: an index is built as the index dialog's OK builds it, listed, and dropped after the
 * confirmation.
 */
class IndexManagerTabTest {

	static Display display;

	@Test
	void buildsListsAndDropsIndex() throws Exception {
		MongoServer server = new MongoServer(new StandInBackend());
		int port = server.bind().getPort();
		Connection3 connection = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port).getFirst().openConnection();
		// The home directory is moved to a temp directory before AppInfo.initialize, so the app
		// reads and writes no real user files.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		AppInfo.initialize();
		StateManager.initializeAt(Files.createTempDirectory("state").resolve("state"));
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		Shell shell = new Shell(display);
		try {
			// AppLauncher's private static mainShell is set by reflection, so code that asks the
			// launcher for its shell gets this one.
			java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
			mainShell.setAccessible(true);
			mainShell.set(null, shell);
			AppWindow window = AppWindow.getOrCreate(shell);
			new AppController(window);
			MongoCollection<Document> items = connection.getClient().getDatabase("shop").getCollection("items");
			items.insertOne(new Document("_id", 1).append("name", "pen"));

			IndexManagerTab tab = IndexManagerTab.create((Composite) window.getTabArea().getActiveFolder(), connection,
					"shop", "items", null);
			tab.refreshIndexes(null);
			// The one row is the _id_ index every collection has.
			assertEquals(1, tab.tree.getItemCount());

			// what the index dialog's OK runs: the build task, then the finish task on the UI thread
			IndexInfo index = new IndexInfo();
			index.setName("name_1");
			// The finish task's IndexInfo and the build task must carry the same name.
			TaskRunner.startThread(new IndexBuildTask(tab, false, null, "name_1", new Document("name", 1),
					new IndexOptions().name("name_1")), null, new IndexBuildFinishTask(tab, index, "name_1", false, null));
			// waitFor pumps the event loop, which lets the finish task queued on the UI thread
			// run.
			waitFor(() -> tab.tree.getItemCount() == 2);
			assertEquals(List.of("_id_", "name_1"), indexNames(items));
			// The finish task selects the index it just built.
			assertEquals("name_1", tab.selectedIndex.getName());

			// The press is queued before dropIndex because the confirmation blocks that call. Here
			// the text is compared whole, so the '&' must be included.
			display.timerExec(500, () -> press(display, "&Drop Index"));
			tab.dropIndex();
			waitFor(() -> indexNames(items).size() == 1);
			assertEquals(List.of("_id_"), indexNames(items));
			// The tree refreshes after the drop, not with it, so it is waited on separately.
			waitFor(() -> tab.tree.getItemCount() == 1);
			assertEquals(1, tab.tree.getItemCount());
		} finally {
			shell.dispose();
			CursorContext.getInstance().closeConnection(connection);
			server.shutdownNow();
		}
	}

	private static List<String> indexNames(MongoCollection<Document> collection) {
		List<String> names = new ArrayList<>();
		collection.listIndexes().forEach(d -> names.add(d.getString("name")));
		return names;
	}

	/**
	 * Waits up to 10 s and never fails itself: on timeout or interrupt it returns and leaves the
	 * next assertion to fail. It sleeps 20 ms only when no event was waiting.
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

	/**
	 * Every open shell is searched, because the confirmation is a shell of its own.
	 */
	private static boolean press(Display display, String text) {
		for (Shell s : display.getShells()) {
			if (press(s, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean press(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, new Event());
			return true;
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				if (press(c, text)) {
					return true;
				}
			}
		}
		return false;
	}
}
