package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.docsview.tableview.DocsTableView;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.ad.enums.ViewMode;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.datefilter.ParseException2;
import t3.utils.events.ProgressTracker;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.mapping.aggregate.FindQuery;

/** The jobs of a documents view over a find query (paging, views, document and field edits), against an in-process server. */
class LiveCollectionViewTest {

	static MongoServer server;
	static MongoCollection<Document> coll;
	static MongoClient client;
	static Display display;
	static Shell shell;
	static AppController controller;
	static Connection3 connection;

	@BeforeAll
	static void setUp() throws Exception {
		server = new MongoServer(new StandInBackend());
		InetSocketAddress a = server.bind();
		client = MongoClients.create("mongodb://127.0.0.1:" + a.getPort());
		coll = client.getDatabase("shop").getCollection("items");
		// Thirty documents with qty = i % 3, so qty 1 holds for the ten ids 1, 4, 7 ... 28. The
		// "10 documents" messages below rest on this count.
		for (int i = 0; i < 30; i++)
			coll.insertOne(new Document("_id", i).append("name", "item" + i).append("qty", i % 3));
		AppInfo.initialize();
		// Application state goes to a fresh temporary directory, so runs neither read nor leave
		// saved state.
		StateManager.initializeAt(java.nio.file.Files.createTempDirectory("state").resolve("state"));
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		shell = new Shell(display);
		// the launcher's main shell, which the window's tab area hooks
		java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		controller = new AppController(AppWindow.getOrCreate(shell));
		// the launcher's progress tracking, which bulk edits report to
		ProgressTracker.INSTANCE.initialize();
		// the server as the connection dialog enters it
		Connection4 info = new Connection4();
		info.setStandaloneServer(new ServerAddress2("127.0.0.1", a.getPort()));
		connection = info.openConnection();
	}

	@AfterAll
	static void tearDown() {
		shell.dispose();
		client.close();
		server.shutdownNow();
	}

	/**
	 * Runs the SWT event loop until the condition holds or 20 seconds pass. A timeout returns
	 * quietly, so the assertion that follows reports the failure.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
	}

	/** Closes the next dialog of the given title (the job's message box) and keeps its message; ok presses its default button. */
	static void closeDialog(String title, String[] message, boolean ok) {
		// The dialog is modal and only appears once the call under test is running. A timer armed
		// beforehand fires inside the dialog's own event loop and checks again every 100 ms until
		// a shell with the title shows up.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText())) {
						// The message is handed back through the one-element array, because the
						// Runnable cannot assign a local of the caller.
						message[0] = messageOf(s);
						if (ok)
							s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						else
							s.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Depth-first search that returns the first Label with non-empty text, or null if there is
	 * none.
	 */
	static String messageOf(Composite c) {
		for (Control child : c.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty())
				return ((Label) child).getText();
			if (child instanceof Composite && messageOf((Composite) child) != null)
				return messageOf((Composite) child);
		}
		return null;
	}

	/** A view over the collection's find query {qty: 1} (ids 1, 4, 7 ...), 4 documents a page. */
	static LiveCollectionView openView() throws Exception {
		LiveCollectionView view = new LiveCollectionView(shell, QueryKind.DEFAULT, controller, connection, ViewMode.TREE_VIEW, null);
		view.setPageSize(4);
		view.setSource(connection, FindQuery.createWithConnection(connection, "shop", "items").findJson("{qty: 1}", "{name: 1}"));
		// The page loads asynchronously. The view counts as ready only when it is idle and holds
		// at least one document.
		waitFor(() -> !view.isBusy() && view.getDocuments() != null && view.getDocuments().size() > 0);
		return view;
	}

	static List<Object> ids(LiveCollectionView view) {
		List<Object> ids = new ArrayList<>();
		for (DocumentField2 d : view.getDocuments().getDocuments())
			ids.add(d.getIdValue());
		return ids;
	}

	@Test
	void findQueryFillsTheViewPageByPage() throws Exception {
		LiveCollectionView view = openView();
		// With 4 a page, the qty-1 ids give page one 1, 4, 7, 10 and page two 13, 16, 19, 22.
		assertEquals(List.of(1, 4, 7, 10), ids(view));
		DocumentField2 first = view.getDocuments().getDocument(0);
		assertEquals("item1", first.getField("name").getValue());
		// The projection {name: 1} keeps only name and _id.
		assertFalse(first.hasField("qty"), "projection applied");

		view.gotoNextPage();
		waitFor(() -> !view.isBusy() && ids(view).contains(13));
		assertEquals(List.of(13, 16, 19, 22), ids(view));
		view.dispose();
	}

	@Test
	void pageIsShownInTableAndJsonViews() throws Exception {
		LiveCollectionView view = openView();
		DocumentField2 first = view.getDocuments().getDocument(0);

		view.resultsView.showTable();
		assertTrue(view.resultsView.isTableShown());
		DocsTableView table = view.resultsView.getTableView().getTableView().get();
		table.selectAll();
		assertEquals(4, table.getSelectedCount());
		assertNotNull(table.findColumnFor(first.getField("name")));

		view.resultsView.showJson();
		assertTrue(view.resultsView.isJsonShown());
		String json = view.resultsView.getJsonView().getViewer().getViewer().getTextWidget().getText();
		for (String name : List.of("item1", "item4", "item7", "item10"))
			assertTrue(json.contains("\"" + name + "\""), json);
		view.dispose();
	}

	@Test
	void refreshedDocumentShowsTheServersState() throws Exception {
		LiveCollectionView view = openView();
		// The collection is shared by every test, so each test puts back what it changes.
		coll.updateOne(new Document("_id", 1), new Document("$set", new Document("name", "changed")));
		view.onRefreshDocument(view.getDocuments().getDocument(0));
		waitFor(() -> "changed".equals(view.getDocuments().getDocument(0).getField("name").getValue()));
		assertEquals("changed", view.getDocuments().getDocument(0).getField("name").getValue());
		assertEquals(4, view.getDocuments().size());
		coll.updateOne(new Document("_id", 1), new Document("$set", new Document("name", "item1")));
		view.dispose();
	}

	@Test
	void editedJsonIsWrittenToTheDocument() throws Exception {
		LiveCollectionView view = openView();
		DocumentField2 original = view.getDocuments().getDocument(0);
		DocumentField2 edited = new ExtendedJsonParser().parseDocument("{_id: 1, name: 'renamed', note: 'x'}", false, true, true);
		edited.setIdFieldName("_id");
		// The error callback fails the test. The call returns the number of documents written.
		long n = view.getDocumentOps().applyJsonUpdate(connection, "shop", "items", original, edited, (t, m) -> fail(t + ": " + m), null);
		assertEquals(1L, n);
		Document d = coll.find(new Document("_id", 1)).first();
		assertEquals("renamed", d.get("name"));
		assertEquals("x", d.get("note"));
		// The original came in without qty because of the projection. The update must not drop
		// fields it never saw.
		assertEquals(1, d.get("qty"), "fields outside the projection are kept");
		coll.replaceOne(new Document("_id", 1), new Document("_id", 1).append("name", "item1").append("qty", 1));
		view.dispose();
	}

	@Test
	void editedJsonEndingInAPlusIsAParseError() {
		assertThrows(ParseException2.class, () -> new ExtendedJsonParser().parseDocument("{_id: 1, name: 'renamed' +", false, true, true));
	}

	@Test
	void editedJsonWithANewIdReplacesTheDocument() throws Exception {
		LiveCollectionView view = openView();
		DocumentField2 original = view.getDocuments().getDocument(0);
		DocumentField2 edited = new ExtendedJsonParser().parseDocument("{_id: 101, name: 'item1', qty: 1}", false, true, true);
		edited.setIdFieldName("_id");
		DocumentField2[] refreshed = new DocumentField2[1];
		try {
			// doExecute runs the job on this thread, so the writes are done by the next line.
			new JsonUpdateRefreshJob(view.getDocumentOps(), connection, "shop", "items", original, edited, (t, m) -> fail(t + ": " + m), null, new Document(), refreshed).doExecute();
			assertNull(coll.find(new Document("_id", 1)).first());
			assertEquals("item1", coll.find(new Document("_id", 101)).first().get("name"));
			assertEquals(101, refreshed[0].getIdValue());
		} finally {
			coll.deleteOne(new Document("_id", 101));
			// Upsert, because the replacement removed document 1.
			coll.replaceOne(new Document("_id", 1), new Document("_id", 1).append("name", "item1").append("qty", 1), new ReplaceOptions().upsert(true));
			view.dispose();
		}
	}

	@Test
	void valueEditOverTheResultSetLeavesOtherDocuments() throws Exception {
		LiveCollectionView view = openView();
		// Ids 1 (qty 1) and 2 (qty 2) both get a null name. Only id 1 lies inside the query {qty:
		// 1}.
		coll.updateMany(new Document("_id", new Document("$in", List.of(1, 2))), new Document("$set", new Document("name", null)));
		String[] message = new String[1];
		// Armed before the call whose completion message it closes.
		closeDialog("Edit Value", message, false);
		try {
			assertTrue(view.getDocumentOps().editValue(connection, "shop", "items", view, view.getDocuments().getDocument(0).getField("name"), "{qty: 1}", "edited", SearchScope.RESULT_SET, true, FieldType.STRING, null));
			waitFor(() -> message[0] != null);
			assertEquals("Value updated for name in 10 documents.", message[0]);
			assertEquals("edited", coll.find(new Document("_id", 1)).first().get("name"));
			assertNull(coll.find(new Document("_id", 2)).first().get("name"), "a document outside the query keeps its value");
		} finally {
			// Restores every name, since the edit reached all ten qty-1 documents.
			for (int i = 0; i < 30; i++)
				coll.updateOne(new Document("_id", i), new Document("$set", new Document("name", "item" + i)));
			view.dispose();
		}
	}

	@Test
	void fieldValueEditIsWritten() throws Exception {
		LiveCollectionView view = openView();
		DocumentField2 doc = view.getDocuments().getDocument(1);
		assertTrue(view.getDocumentOps().updateFieldValue(connection, "shop", "items", view, doc.getField("name"), FieldType.STRING, "edited"));
		waitFor(() -> "edited".equals(coll.find(new Document("_id", 4)).first().get("name")));
		assertEquals("edited", coll.find(new Document("_id", 4)).first().get("name"));
		coll.updateOne(new Document("_id", 4), new Document("$set", new Document("name", "item4")));
		view.dispose();
	}

	@Test
	void fieldIsAddedToTheResultSetAndRenamed() throws Exception {
		LiveCollectionView view = openView();
		MongoDocumentEditor ops = view.getDocumentOps();
		DocumentField2 doc = view.getDocuments().getDocument(0);
		String[] message = new String[1];
		closeDialog("Add Field", message, false);
		// The result set is the ten qty-1 documents, not just the one shown.
		ops.addField(connection, "shop", "items", view, doc, "{qty: 1}", FieldType.STRING, "flag", "on", SearchScope.RESULT_SET);
		waitFor(() -> message[0] != null);
		assertEquals("'flag' added to 10 documents.", message[0]);
		assertEquals(10, coll.countDocuments(new Document("flag", "on").append("qty", 1)));

		// doc is id 1, so the rename is checked on id 1.
		assertTrue(ops.updateFieldName(connection, "shop", "items", view, doc.getField("name"), "title"));
		waitFor(() -> coll.find(new Document("_id", 1)).first().containsKey("title"));
		Document renamed = coll.find(new Document("_id", 1)).first();
		assertEquals("item1", renamed.get("title"));
		assertFalse(renamed.containsKey("name"));

		coll.updateMany(new Document(), new Document("$unset", new Document("flag", "")));
		coll.replaceOne(new Document("_id", 1), new Document("_id", 1).append("name", "item1").append("qty", 1));
		view.dispose();
	}

	@Test
	void fieldIsRemovedFromTheDocument() throws Exception {
		LiveCollectionView view = openView();
		// Index 1 of the first page is id 4. Id 7 is then checked to be untouched.
		DocumentField2 doc = view.getDocuments().getDocument(1);
		assertTrue(view.getDocumentOps().removeField(connection, "shop", "items", view, doc.getField("name"), null, 0, 0, null));
		waitFor(() -> !coll.find(new Document("_id", 4)).first().containsKey("name"));
		assertEquals(new Document("_id", 4).append("qty", 1), coll.find(new Document("_id", 4)).first());
		assertEquals("item7", coll.find(new Document("_id", 7)).first().get("name"));
		coll.updateOne(new Document("_id", 4), new Document("$set", new Document("name", "item4")));
		view.dispose();
	}

	@Test
	void copiedDocumentsArePastedAsDuplicates() throws Exception {
		LiveCollectionView view = openView();
		// The selected document is id 1. After onRename, a second document named item1 appears.
		view.resultsView.selectDocument(view.getDocuments().getDocument(0));
		view.onMove();
		waitFor(() -> !view.isBusy());
		String[] message = new String[1];
		// The paste asks for confirmation. This presses its default button.
		closeDialog("Paste Documents", message, true);
		view.onRename();
		waitFor(() -> coll.countDocuments(new Document("name", "item1")) == 2);
		assertEquals("Import documents from clipboard?", message[0]);
		Document copy = coll.find(new Document("name", "item1").append("_id", new Document("$ne", 1))).first();
		// The duplicate does not reuse id 1, or it could not be inserted next to the original.
		assertInstanceOf(ObjectId.class, copy.get("_id"), "the copy gets a new id");
		coll.deleteMany(new Document("name", "item1").append("_id", new Document("$ne", 1)));
		view.dispose();
	}

	@Test
	void insertAndDeleteDocuments() throws Exception {
		LiveCollectionView view = openView();
		MongoDocumentEditor ops = view.getDocumentOps();
		// insertDocument returns a future. Waiting on it makes the write visible to the next line.
		ops.insertDocument(connection, "shop", "items", new Document("_id", 100).append("name", "new").append("qty", 1)).get(20, TimeUnit.SECONDS);
		assertEquals("new", coll.find(new Document("_id", 100)).first().get("name"));

		// Indexes 2 and 3 of the first page are ids 7 and 10.
		LinkedHashSet<DocumentField2> roots = new LinkedHashSet<>();
		roots.add(view.getDocuments().getDocument(2));
		roots.add(view.getDocuments().getDocument(3));
		ops.deleteDocumentsByIds(connection, "shop", "items", roots, new LinkedHashMap<>()).get(20, TimeUnit.SECONDS);
		assertNull(coll.find(new Document("_id", 7)).first());
		assertNull(coll.find(new Document("_id", 10)).first());
		// 30 - 2 deleted + 1 inserted = 29.
		assertEquals(30 - 2 + 1, coll.countDocuments());
		coll.deleteOne(new Document("_id", 100));
		coll.insertOne(new Document("_id", 7).append("name", "item7").append("qty", 1));
		coll.insertOne(new Document("_id", 10).append("name", "item10").append("qty", 1));
		view.dispose();
	}
}
