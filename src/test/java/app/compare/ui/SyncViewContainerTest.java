package app.compare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldSelection;
import app.compare.model.CollectionDiff;
import app.diff.DocumentComparator;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionUriCodec;
import app.utils.document.DiffState;
import app.utils.document.DocumentField2;
import t3.utils.endpoint.Endpoint;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import t3.utils.connman.connector.CursorContext;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.docsview.QueryKind;

/**
 * Data compare results: the differences view of a comparison, then "Sync Selected" of a document
 * with no target match and "Synchronize all to target", confirmed in the sync dialogs.
 */
class SyncViewContainerTest {

	@Test
	void showsDifferencesThenSyncsSelectedThenAllToTarget() throws Exception {
		MongoServer server = new MongoServer(new StandInBackend());
		int port = server.bind().getPort();
		Connection3 connection = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port).getFirst().openConnection();
		// Set before AppInfo.initialize and StateManager, so settings and state go to fresh
		// temporary directories.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		AppInfo.initialize();
		StateManager.initializeAt(Files.createTempDirectory("state").resolve("state"));
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		Display display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		Shell shell = new Shell(display);
		// the launcher's main shell, which the window's tab area hooks
		java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		new eldanex.mongodb.app.AppController(AppWindow.getOrCreate(shell));
		try {
			var db = connection.getClient().getDatabase("shop");
			// a holds _id 1, 2, 3 and b holds _id 1, 2, 4. That makes 1 identical, 2 differing
			// ("y" against "changed"), 3 only in a and 4 only in b.
			db.getCollection("a").insertMany(Arrays.asList(new Document("_id", 1).append("n", "x"),
					new Document("_id", 2).append("n", "y"), new Document("_id", 3).append("n", "z")));
			MongoCollection<Document> target = db.getCollection("b");
			target.insertMany(Arrays.asList(new Document("_id", 1).append("n", "x"),
					new Document("_id", 2).append("n", "changed"), new Document("_id", 4).append("n", "w")));
			var id = connection.getInfo().getId();
			ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "a", "{}", null),
					new CollectionConfig(id, "shop", "b", "{}", null), true, null, FieldSelection.ALL_FIELDS, null, null);
			CollectionDiff diff = new CollectionDiff(
					new DocumentComparator(null).compare(config, connection.getClient(), connection.getClient()));
			diff.recompute();

			SyncViewContainer view = new SyncViewContainer(shell, QueryKind.DEFAULT, true, true);
			view.setSourceConnection(connection);
			view.setTargetConnection(connection);
			view.setComparisonResult(config);
			view.setPairs(diff.getAllRows());
			// the differences view: each pair read and compared field by field
			view.reloadPage(0);
			waitUntil(display, () -> view.items.size() == 3);
			assertEquals(3, view.items.size());
			DocumentPair differing = view.items.stream()
					.filter(p -> p.getSourceDoc().getField("n") != null && "y".equals(p.getSourceDoc().getField("n").getValue()))
					.findFirst().get();
			assertEquals(DiffState.DIFFERING_SOURCE_SIDE, differing.getSourceDoc().getField("n").getComparisonMode());
			assertEquals("changed", differing.getTargetDoc().getField("n").getValue());

			// the sync dialogs confirmed, their messages closed
			display.timerExec(300, new Runnable() {
				public void run() {
					if (!press(display, "&Synchronize")) press(display, "OK");
					if (!shell.isDisposed()) display.timerExec(300, this);
				}
			});
			// _id 3, only in a: Sync Selected copies it to b, and its pair lists both documents
			Tree source = view.sourceView.getTreeView().getTree();
			source.setSelection(java.util.stream.Stream.of(source.getItems())
					.filter(i -> Integer.valueOf(3).equals(((DocumentField2) i.getData()).getIdValue())).findFirst().get());
			// The button gets a Selection event directly; no real click takes place.
			press(shell, "Sync Selected \u27f6");
			waitUntil(display, () -> view.items.stream().anyMatch(p -> p.getTargetDoc().getIdValue() != null
					&& Integer.valueOf(3).equals(p.getTargetDoc().getIdValue())));
			// After the copy, the pair of _id 3 is identical, leaving the pairs of _id 2 and 4.
			assertEquals(2, view.items.stream().filter(p -> p.getSourceDoc().getState() != DiffState.IDENTICAL).count());

			// Syncing everything from the source makes b equal a: _id 2 gets "y" back and _id 4
			// goes. The assertion below checks the result.
			view.syncAll(Endpoint.SOURCE);
			waitUntil(display, () -> view.pageLabel.getText().equals("1 - 2 of 2"));
			assertEquals("1 - 2 of 2", view.pageLabel.getText());
			List<Document> docs = target.find().sort(new Document("_id", 1)).into(new ArrayList<>());
			assertEquals(Arrays.asList(new Document("_id", 1).append("n", "x"), new Document("_id", 2).append("n", "y"),
					new Document("_id", 3).append("n", "z")), docs);

			// a field only in the source document gets its counterpart under the target document
			db.getCollection("c").insertOne(new Document("_id", 1).append("n", "x").append("m", 1));
			db.getCollection("d").insertOne(new Document("_id", 1).append("n", "x"));
			ComparisonConfig oneSided = new ComparisonConfig(new CollectionConfig(id, "shop", "c", "{}", null),
					new CollectionConfig(id, "shop", "d", "{}", null), true, null, FieldSelection.ALL_FIELDS, null, null);
			CollectionDiff oneSidedDiff = new CollectionDiff(
					new DocumentComparator(null).compare(oneSided, connection.getClient(), connection.getClient()));
			oneSidedDiff.recompute();
			SyncViewContainer oneSidedView = new SyncViewContainer(shell, QueryKind.DEFAULT, true, true);
			oneSidedView.setSourceConnection(connection);
			oneSidedView.setTargetConnection(connection);
			oneSidedView.setComparisonResult(oneSided);
			oneSidedView.setPairs(oneSidedDiff.getAllRows());
			oneSidedView.reloadPage(0);
			waitUntil(display, () -> oneSidedView.items.size() == 1);
			DocumentPair pair = oneSidedView.items.get(0);
			assertNotNull(pair.getTargetDoc().getField("m"));
			// The counterpart is the very object of the target field, not an equal one.
			assertSame(pair.getTargetDoc().getField("m"), pair.getSourceDoc().getField("m").getCounterpart());
			assertEquals(DiffState.SOURCE_ONLY_TARGET_SIDE, pair.getTargetDoc().getField("m").getDiffState());
		} finally {
			// Disposing the shell also stops the dialog timer above, which checks isDisposed.
			shell.dispose();
			CursorContext.getInstance().closeConnection(connection);
			server.shutdownNow();
		}
	}

	private static void waitUntil(Display display, java.util.function.BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline. On timeout the method just returns, and the assertion that follows
		// reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is pending; the short sleep avoids a
			// busy spin.
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	private static boolean press(Display display, String text) {
		// Dialogs are shells of their own, so every open shell is searched.
		for (Shell s : display.getShells()) {
			if (press(s, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean press(Control control, String text) {
		// The text must match exactly, including the '&' mnemonic marker, as in "&Synchronize".
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, new Event());
			return true;
		}
		// Depth-first; only the first matching button is pressed.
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
