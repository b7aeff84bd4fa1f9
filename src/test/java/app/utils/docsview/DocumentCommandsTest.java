package app.utils.docsview;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.capture.ActionType;
import app.capture.CaptureRequestBuilder;
import app.collection.history.ui.CollectionHistoryHelper;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.sync.changelog.mongo.MongoChangeSet;
import eldanex.mongodb.app.LaunchedApp;
import t3.utils.treeview.CollectionHistoryNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import update.convert.RenameUpdateConverter;

/** The Document menu's commands on a collection tab over club.people, from the Table View and the Tree View. */
class DocumentCommandsTest {

	static MongoCollection<Document> people;
	static CollectionTab tab;
	static ConnectionNode node;

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		people = client.getDatabase("club").getCollection("people");
		people.drop();
		String[] cities = { "Bern", "Kyiv", "Oslo" };
		for (int i = 1; i <= 10; i++) {
			people.insertOne(new Document("_id", i).append("name", "p" + i).append("age", 20 + i).append("city", cities[i % 3])
					.append("address", new Document("street", "s" + i).append("zip", new Document("code", 1000 + i))));
		}
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("tags", java.util.Arrays.asList("a", null, "b", null, "c"))));
		connect("club");
		node = (ConnectionNode) controller.getConnectionNodes().get(controller.getConnectionNodes().size() - 1);
		tab = AppWindow.getInstance().openCollectionView(node.getConnection(), "club", "people", "test");
		waitFor(() -> tab.hasResult() && !tab.isBusy(), 30);
		// the first change on a connection offers Collection History; declined each time it shows
		display.timerExec(300, new Runnable() {
			public void run() {
				Shell s = dialog("Enable Collection History");
				if (s != null) {
					press(button(s, "Don't enable"));
				}
				display.timerExec(300, this);
			}
		});
	}

	@AfterAll
	static void tearDown() {
		tab.dispose();
		LaunchedApp.stop();
	}

	/**
	 * Selects the field's cell (Table View) or node (Tree View), its tab the active one, as a click does; until
	 * it holds, as a table still being built puts its previous selection back and a reload gives new fields.
	 */
	static void select(java.util.function.Supplier<DocumentField> fieldNow) {
		window.getTabArea().activateItem(tab);
		waitFor(() -> {
			DocumentField field = fieldNow.get();
			if (tab.resultsView.isTableShown()) {
				tab.resultsView.getTableView().getTableView().get().selectDocument(field);
			} else {
				tab.resultsView.selectDocument(field);
			}
			pump(200);
			DocumentField focused = tab.resultsView.getFocusedDocument();
			return focused != null && java.util.Objects.equals(focused.getName(), field.getName()) && java.util.Objects.equals(focused.getValue(), field.getValue());
		}, 10);
	}

	static DocumentField2 doc(int id) {
		for (DocumentField2 d : (List<DocumentField2>) tab.getDocuments().getDocuments()) {
			if (Integer.valueOf(id).equals(d.getIdValue())) {
				return d;
			}
		}
		return null;
	}

	static Document stored(int id) {
		return people.find(new Document("_id", id)).first();
	}

	/** The Document menu's item whose label starts so, as the menu shows it. */
	static MenuItem item(String label) {
		MenuItem menu = menuItem("Document");
		menu.getMenu().notifyListeners(SWT.Show, new Event());
		for (MenuItem it : menu.getMenu().getItems()) {
			if (it.getText().replace("&", "").startsWith(label)) {
				return it;
			}
		}
		return null;
	}

	static void fire(String label) {
		MenuItem it = item(label);
		assertTrue(it.isEnabled(), label + " enabled");
		it.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> openDialogs() {
		pump(800);
		return java.util.Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible() && !s.getText().isEmpty())
				.map(Shell::getText).toList();
	}

	@Test
	void fieldCommandsFromTheTableViewActOnTheSelectedCell() {
		tab.resultsView.showTable();
		select(() -> doc(3).getField("age"));
		for (String label : List.of("Rename Field", "View Document (JSON)", "Edit Document (JSON)", "Delete Document")) {
			assertTrue(item(label).isEnabled(), label);
		}
		answer("Edit Value", "Set Value", s -> find(s, Text.class, t -> "23".equals(t.getText())).setText("33"));
		fire("Edit Value / Type");
		waitFor(() -> Integer.valueOf(33).equals(stored(3).get("age")), 10);
		waitFor(() -> Integer.valueOf(33).equals(doc(3).getField("age").getValue()), 10);

		waitFor(() -> !tab.isBusy(), 10);
		select(() -> doc(4).getField("name"));
		assertEquals("name", tab.resultsView.getFocusedDocument().getName());
		answer("Remove Field", "OK", null);
		fire("Remove Field");
		waitFor(() -> !stored(4).containsKey("name"), 10);
		assertEquals("Kyiv", stored(4).get("city"), "the row's document stays");
		assertEquals(List.of(), openDialogs());
	}

	@Test
	void editedDocumentJsonIsSavedAndTheTabStaysUsable() {
		tab.resultsView.showTree();
		select(() -> doc(5).getField("address").getChild("street"));
		// the JSON editor: name p5 becomes five, then Update
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					StyledText t = s == shell || !s.isVisible() ? null : find(s, StyledText.class, x -> x.getText().contains("\"p5\""));
					if (t != null && s.getData("seen") == null) {
						s.setData("seen", true);
					} else if (t != null) {
						t.setText(t.getText().replace("\"p5\"", "\"five\""));
						press(find(s, Button.class, b -> b.getText().replace("&", "").startsWith("Update")));
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
		fire("Edit Document (JSON)");
		waitFor(() -> "five".equals(stored(5).get("name")), 10);
		waitFor(() -> !tab.isBusy(), 10);
		assertEquals(List.of(), openDialogs());
		select(() -> doc(5).getField("name"));
		assertEquals("five", doc(5).getField("name").getValue());
		assertTrue(item("Edit Document (JSON)").isEnabled(), "the tab takes the next command");
	}

	@Test
	void closingTheTabWithAJsonEditorOpenFollowsTheAnswer() {
		tab.resultsView.showTree();
		select(() -> doc(10).getField("name"));
		// with the JSON editor open, the tab is closed twice: Cancel Closing keeps it, Discard lets it close
		List<Boolean> closes = new ArrayList<>();
		List<Shell> editors = new ArrayList<>();
		display.timerExec(200, new Runnable() {
			public void run() {
				Shell editor = null;
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && find(s, StyledText.class, t -> t.getText().contains("\"p10\"")) != null) {
						editor = s;
					}
				}
				if (editor == null) {
					display.timerExec(200, this);
					return;
				}
				answer("JSON", "Cancel Closing", null);
				closes.add(tab.close(false));
				answer("JSON", "Discard Unsaved Changes", null);
				closes.add(tab.close(false));
				editors.add(editor);
			}
		});
		fire("Edit Document (JSON)");
		waitFor(() -> closes.size() == 2, 20);
		assertEquals(List.of(false, true), closes);
		editors.getFirst().close();
		waitFor(() -> openDialogs().isEmpty(), 10);
	}

	@Test
	void removedArrayElementKeepsTheOtherNullElements() {
		tab.resultsView.showTree();
		select(() -> doc(1).getField("tags").getChild("2"));
		answer("Remove element", "Remove element", null);
		fire("Remove");
		// the element is first marked, then pulled
		waitFor(() -> ((List<?>) stored(1).get("tags")).size() == 4, 10);
		assertEquals(java.util.Arrays.asList("a", null, null, "c"), stored(1).get("tags"));
	}

	@Test
	void deletedDocumentLeavesTheTabWithoutAFailure() {
		tab.resultsView.showTable();
		select(() -> doc(6).getField("name"));
		answer("Delete document", "Delete Document", null);
		fire("Delete Document");
		waitFor(() -> people.countDocuments(new Document("_id", 6)) == 0, 10);
		waitFor(() -> doc(6) == null, 10);
		assertEquals(List.of(), openDialogs());
		assertEquals(9, tab.getDocuments().size());
	}

	/** The texts of the labels of the visible dialog with this title that shows once the job ends (its message). */
	static String messageOf(String title) {
		List<String> message = new ArrayList<>();
		answer(title, "OK", s -> findAll(s, Label.class).forEach(l -> message.add(l.getText())));
		waitFor(() -> !message.isEmpty(), 10);
		return String.join(" ", message);
	}

	@Test
	void deleteDialogReportsTheDeletedCount() {
		people.insertMany(List.of(new Document("_id", 21).append("city", "Lima"), new Document("_id", 22).append("city", "Lima")));
		tab.resultsView.showTree();
		select(() -> doc(2).getField("name"));
		answer("Delete Documents", "Delete", s -> find(s, StyledText.class, t -> t.getText().contains("\"p2\"")).setText("{city: \"Lima\"}"));
		menu("Collection/Delete Dialog...");
		String message = messageOf("Delete Documents");
		assertTrue(message.contains("2 document(s) deleted."), message);
		assertEquals(0, people.countDocuments(new Document("city", "Lima")));
	}

	@Test
	void documentNodeOffersViewAndEditJson() {
		tab.resultsView.showTree();
		select(() -> doc(9));
		assertTrue(item("Edit Document (JSON)").isEnabled(), "Edit Document (JSON)");
		List<String> shown = new ArrayList<>();
		answer("Document JSON Viewer", null, s -> {
			findAll(s, StyledText.class).forEach(t -> shown.add(t.getText()));
			s.close();
		});
		fire("View Document (JSON)");
		waitFor(() -> !shown.isEmpty(), 10);
		assertTrue(String.join("", shown).contains("\"p9\""), "the document's JSON");
	}

	@Test
	void typeChangeInEditValueLeavesNoException() {
		List<RuntimeException> thrown = new ArrayList<>();
		Consumer<RuntimeException> handler = display.getRuntimeExceptionHandler();
		display.setRuntimeExceptionHandler(thrown::add);
		try {
			tab.resultsView.showTree();
			select(() -> doc(8).getField("age"));
			answer("Edit Value", "Set Value", s -> {
				// the value's text gains focus, then the type becomes String
				find(s, Text.class, t -> "28".equals(t.getText())).notifyListeners(SWT.FocusIn, new Event());
				Combo type = find(s, Combo.class, c -> c.indexOf("String") >= 0);
				type.select(type.indexOf("String"));
				type.notifyListeners(SWT.Selection, new Event());
				pump(300);
			});
			fire("Edit Value / Type");
			waitFor(() -> "28".equals(stored(8).get("age")), 10);
		} finally {
			display.setRuntimeExceptionHandler(handler);
		}
		assertEquals(List.of(), thrown);
	}

	@Test
	void collectionHistoryNodeOpensTheHistoryTab() {
		CollectionHistoryHelper.enableHistory();
		try {
			loadedDatabase(node, "club");
			LaunchedApp.select("club", "people");
			CollectionNode3 collection = window.getResultsView().findCollectionNode(node.getConnection(), "club", "people");
			CollectionHistoryNode history = collection.getIndexNode().orElseThrow();
			window.getResultsView().getTreeViewer().expandToLevel(collection, 1);
			window.getResultsView().selectElement(history, true);
			Tree tree = window.getResultsView().getTreeViewer().getTree();
			assertEquals("Collection history", tree.getSelection()[0].getText());
			Event click = new Event();
			click.button = 1;
			tree.notifyListeners(SWT.MouseDoubleClick, click);
			waitFor(() -> !CollectionHistoryHelper.findHistoryTabs().isEmpty(), 10);
		} finally {
			CollectionHistoryHelper.disableHistory();
		}
	}

	@Test
	void updateDialogFromASelectedFieldUpdatesItsDocument() {
		tab.resultsView.showTree();
		select(() -> doc(7).getField("name"));
		List<String> queries = new ArrayList<>();
		answer("Update Documents", "Update", s -> {
			findAll(s, StyledText.class).forEach(t -> queries.add(t.getText().replaceAll("\\s", "")));
			StyledText update = find(s, StyledText.class, t -> t.getText().contains("$set"));
			update.setText(update.getText().replace("\"p7\"", "\"seven\""));
		});
		menu("Collection/Update Dialog...");
		String message = messageOf("Update Documents");
		assertTrue(queries.contains("{_id:NumberInt(7)}"), "the selection's query: " + queries);
		assertEquals("seven", stored(7).get("name"), message);
	}

	@Test
	void renamingANullFieldGivesAChangeLogEntry() {
		var request = new CaptureRequestBuilder().withConnection(node.getConnection()).withDatabaseName("club")
				.withCollectionName("people").withEventType(ActionType.Update).withReadOnly(false)
				.withQuery(new Document()).withUpdate(new Document("$rename", new Document("nick", "alias"))).build();
		List<?> sets = new RenameUpdateConverter(request).convert(List.of(new Document("_id", 1).append("nick", null)));
		var changes = ((MongoChangeSet) sets.get(0)).getChanges();
		assertTrue(MongoChangeSet.toJson(changes).contains("alias"));
	}
}
