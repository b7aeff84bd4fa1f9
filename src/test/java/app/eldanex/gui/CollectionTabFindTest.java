/*
 * Drives the running application through its real widgets: LaunchedApp starts it, and the tests
 * open shop.items from the Collection menu. They check paging, the result layout, stepping into
 * and out of a table cell, pasting a broken script, saving a history entry as a query and deleting
 * a saved query. Dialogs are handled by callbacks registered with answer before the action that
 * opens them.
 */
package app.eldanex.gui;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.Clipboard2;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.tableview.DocsTableView;
import eldanex.gui.recent.HistoryItem;
import t3.utils.findquery.BookmarkStore;
import t3.utils.findquery.QueryHistory;
import t3.utils.findquery.SavedQuery;
import t3.utils.dock.tabs.TabContainer;
import eldanex.mongodb.app.LaunchedApp;

/** The collection tab opened from the Collection menu, as a person opens it, with its find job shown. */
class CollectionTabFindTest {

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		List<Document> docs = new ArrayList<>();
		// Sixty documents with _id 0 to 59. item is "a" when _id is a multiple of three, giving
		// twenty a's (0, 3, ..., 57). dims is an embedded document for the step-into check.
		for (int i = 0; i < 60; i++) {
			docs.add(new Document("_id", i).append("item", i % 3 == 0 ? "a" : "b").append("qty", i)
					.append("dims", new Document("w", i).append("h", 2)));
		}
		// The documents are inserted through the driver client before the app connects to "local".
		client.getDatabase("shop").getCollection("items").insertMany(docs);
		connect("local");
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	/** shop.items selected in the tree and opened from Collection > Open Collection Tab, its first page shown. */
	static CollectionTab openItemsTab() {
		select("shop", "items");
		menu("Collection/Open Collection Tab");
		// First waits for the tab to exist, then for its first query to finish, so callers start
		// from a shown first page.
		waitFor(() -> find(shell, CollectionTab.class, t -> true) != null, 30);
		CollectionTab tab = find(shell, CollectionTab.class, t -> true);
		waitFor(() -> tab.hasResult() && !tab.isBusy(), 30);
		return tab;
	}

	/**
	 * Searches every tool bar in the tab by tooltip; returns null when no item matches, so a later
	 * press or isEnabled on the result throws.
	 */
	static ToolItem toolItem(CollectionTab tab, String tip) {
		for (ToolBar bar : findAll(tab, ToolBar.class)) {
			for (ToolItem it : bar.getItems()) {
				if (tip.equals(it.getToolTipText())) {
					return it;
				}
			}
		}
		return null;
	}

	@Test
	void findJobShowsItsRowsFillingTheTab() {
		CollectionTab tab = openItemsTab();
		pump(300);
		// The first page holds 50 of the 60 documents.
		assertEquals(50, tab.getDocuments().size());

		// the results have a real size (not the 0x10 of a cell that does not fill); the breadcrumb is one row
		ViewSwitcher results = find(tab, ViewSwitcher.class, v -> true);
		Point size = results.getSize();
		assertTrue(size.x > 400 && size.y > 200, "results " + size + " in " + tab.getSize());
		DatabaseInfoBar bar = find(tab, DatabaseInfoBar.class, b -> true);
		assertTrue(bar.getSize().y < 60, "breadcrumb " + bar.getSize());

		// with focus in the results, the shell's activation keeps this tab the active one
		shell.forceActive();
		results.getTableView().setFocus();
		// The Activate event is sent by hand after focusing the results; the dock manager must
		// then report this tab's control as active.
		shell.notifyListeners(SWT.Activate, new Event());
		TabContainer folder = find(shell, TabContainer.class, f -> f.getTabFor(tab) != null);
		assertSame(tab, folder.getDockManager().getActiveTab().getControl());

		// Step Into Column on the embedded dims, then Step Out back to the documents
		results.showTable();
		// The table view is fetched again after each step: the inner one must offer Step Out and
		// the outer one must not.
		DocsTableView table = results.getTableView().getTableView().get();
		table.selectDocument(tab.getDocuments().getDocument(0).getField("dims"));
		assertFalse(table.getSelectionState().hasStepOut());
		table.stepIntoCell(false);
		pump(200);
		DocsTableView inner = results.getTableView().getTableView().get();
		assertTrue(inner.getSelectionState().hasStepOut());
		inner.stepOut();
		pump(200);
		assertFalse(results.getTableView().getTableView().get().getSelectionState().hasStepOut());

		// Twenty documents match item "a", fewer than the page size, so one page holds all of
		// them.
		tab.setQueryText("{ item: \"a\" }");
		tab.runFindQuery(tab.getPageSize(), 0, true);
		waitFor(() -> !tab.isBusy() && tab.getDocuments() != null && tab.getDocuments().size() == 20, 30);
		assertEquals("a", tab.getDocuments().getDocument(0).getField("item").getValue());

		// twenty a page over sixty documents: pages show 1-20, 21-40, 41-60 in the query's order
		tab.setQueryText("{}");
		tab.runFindQuery(tab.getPageSize(), 0, true);
		waitFor(() -> !tab.isBusy() && tab.getDocuments().size() == 50, 30);
		// The page-size combo is found by its current text "50". Setting "20" and sending
		// Selection re-runs the query with twenty rows per page.
		Combo pageSize = find(tab, Combo.class, c -> "50".equals(c.getText()));
		pageSize.setText("20");
		pageSize.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> !tab.isBusy() && tab.getDocuments().size() == 20, 30);
		assertEquals(range(0), ids(tab));
		// Each press waits until the first id differs from the previous page's first (first - 20),
		// then compares the whole page. After 40-59 the next button must be disabled, since 60
		// documents fill exactly three pages.
		for (int first : new int[] { 20, 40 }) {
			assertTrue(toolItem(tab, "Show next page of results").isEnabled(), "next page before " + first);
			press(toolItem(tab, "Show next page of results"));
			waitFor(() -> !tab.isBusy() && !ids(tab).get(0).equals(first - 20), 30);
			pump(300);
			assertEquals(range(first), ids(tab));
		}
		assertFalse(toolItem(tab, "Show next page of results").isEnabled());
	}

	/**
	 * Collects the _id values of the shown page in display order.
	 */
	static List<Object> ids(CollectionTab tab) {
		List<Object> ids = new ArrayList<>();
		for (int i = 0; i < tab.getDocuments().size(); i++) {
			ids.add(tab.getDocuments().getDocument(i).getField("_id").getValue());
		}
		return ids;
	}

	/**
	 * Twenty consecutive ints starting at first, e.g. range(20) is 20 to 39, one full page.
	 */
	static List<Object> range(int first) {
		List<Object> ids = new ArrayList<>();
		for (int i = first; i < first + 20; i++) {
			ids.add(i);
		}
		return ids;
	}

	@Test
	void pastedScriptWithAnUnfinishedLimitShowsItsSyntaxErrorAndKeepsTheFind() {
		CollectionTab tab = openItemsTab();
		String before = tab.getQueryText();

		// Paste whole query from the query box's context menu
		Clipboard2.copyTextSafely("db.items.find({qty: 1}).limit(");
		AtomicBoolean shown = new AtomicBoolean();
		// Registered before the press, so the callback closes the error dialog and records that it
		// appeared.
		answer("Collection View Query Script Error", null, s -> {
			shown.set(true);
			s.close();
		});
		// The query box is the StyledText whose context menu has a "Paste whole query" item.
		StyledText query = find(tab, StyledText.class, t -> t.getMenu() != null && pasteWholeQuery(t) != null);
		press(pasteWholeQuery(query));
		assertTrue(shown.get());
		// Parsing both sides compares the documents rather than the query text's layout.
		assertEquals(new Document("qty", 1), Document.parse(tab.getQueryText()));
		// The earlier query is put back, since the tests share the running app.
		tab.setQueryText(before);
	}

	/**
	 * Returns the first menu item whose text starts with "Paste whole query", or null.
	 */
	static MenuItem pasteWholeQuery(StyledText text) {
		for (MenuItem item : text.getMenu().getItems()) {
			if (item.getText().startsWith("Paste whole query")) {
				return item;
			}
		}
		return null;
	}

	@Test
	void savingAHistoryEntryAsAQuerySavesACopyUnderItsOwnId() {
		CollectionTab tab = openItemsTab();
		// Exactly one document has qty 41.
		tab.setQueryText("{ qty: 41 }");
		tab.runFindQuery(tab.getPageSize(), 0, true);
		waitFor(() -> !tab.isBusy() && tab.getDocuments().size() == 1, 30);
		// The history entry is polled because it may appear after the results do.
		java.util.function.Supplier<HistoryItem> entry = () -> (HistoryItem) QueryHistory.getInstance().copyItems().stream()
				.filter(h -> ((SavedQuery) h).getQuery().contains("41")).findFirst().orElse(null);
		waitFor(() -> entry.get() != null, 10);
		java.util.UUID id = entry.get().getId();

		// Query history, the entry selected, Save as query, named in the Save query dialog
		answer("Query history and query browser", null, d -> {
			// The rows table is the one that has items. Selecting the row for 41 and firing
			// Selection lets the dialog see the choice before Save as query is pressed.
			Table rows = find(d, Table.class, t -> t.getItemCount() > 0);
			rows.setSelection(java.util.Arrays.stream(rows.getItems()).filter(r -> r.getText().contains("41")).findFirst().get());
			rows.notifyListeners(SWT.Selection, new Event());
			press(findAll(d, ToolBar.class).stream().flatMap(b -> java.util.Arrays.stream(b.getItems()))
					.filter(i -> "Save as query".equals(i.getText())).findFirst().get());
		});
		// The Save query dialog gets the name typed and is confirmed with Save.
		answer("Save query", "Save", d -> find(d, Text.class, t -> true).setText("forty-one"));
		// Closes the history dialog once a query named forty-one is stored. It checks every 200 ms
		// and reschedules itself until then.
		display.timerExec(200, new Runnable() {
			public void run() {
				Shell manager = dialog("Query history and query browser");
				if (manager != null && BookmarkStore.getInstance().copyItems().stream().anyMatch(q -> "forty-one".equals(q.getName()))) {
					manager.close();
				} else {
					display.timerExec(200, this);
				}
			}
		});
		// Opening the history dialog triggers the answer callbacks and the timer above.
		press(toolItem(tab, "Search query history"));

		HistoryItem saved = (HistoryItem) BookmarkStore.getInstance().copyItems().stream().filter(q -> "forty-one".equals(q.getName())).findFirst().get();
		// The history entry keeps its id, while the saved copy gets a new id and the same query.
		assertEquals(id, entry.get().getId());
		assertNotEquals(id, saved.getId());
		assertTrue(((SavedQuery) saved).getQuery().contains("41"));
	}

	@Test
	void editQueryFromTheQueryBrowserOpensItsDialogWhoseDeleteRemovesTheQuery() {
		// The query "seven" is stored directly in the local root folder before the tab opens.
		SavedQuery query = new SavedQuery(new Document("query", "{qty: 7}").toJson());
		query.setName("seven");
		query.setFolderId(eldanex.gui.recent.ResourceRegistry.getLocalRootId());
		assertTrue(eldanex.gui.recent.ResourceRegistry.saveItem(query, false));
		CollectionTab tab = openItemsTab();
		java.util.function.BooleanSupplier stored = () -> BookmarkStore.getInstance().copyItems().stream().anyMatch(q -> "seven".equals(q.getName()));

		// the query browser's tab, the query selected, Edit query, then the dialog's Delete, confirmed
		answer("Query history and query browser", null, d -> {
			org.eclipse.swt.custom.CTabFolder folder = find(d, org.eclipse.swt.custom.CTabFolder.class, f -> true);
			// SWT's setSelection sends no event, so a Selection event carrying the item is sent by
			// hand.
			folder.setSelection(1);
			Event e = new Event();
			e.item = folder.getItem(1);
			folder.notifyListeners(SWT.Selection, e);
			waitFor(() -> find(d, org.eclipse.swt.widgets.Tree.class, t -> t.isVisible() && t.getItemCount() > 0) != null, 10);
			org.eclipse.swt.widgets.Tree tree = find(d, org.eclipse.swt.widgets.Tree.class, t -> t.isVisible() && t.getItemCount() > 0);
			// the local folder opened as a click on its arrow opens it
			Event expand = new Event();
			expand.item = tree.getItem(0);
			tree.notifyListeners(SWT.Expand, expand);
			// setExpanded sends no Expand event, so the event is sent by hand as well.
			tree.getItem(0).setExpanded(true);
			tree.setSelection(java.util.Arrays.stream(tree.getItem(0).getItems()).filter(i -> i.getText().contains("seven")).findFirst().get());
			tree.notifyListeners(SWT.Selection, new Event());
			// Both answers are registered before pressing Edit query: the edit dialog is answered
			// with Delete, and so is the confirmation that follows.
			answer("Edit query", "Delete", null);
			answer("Confirm", "Delete", null);
			press(findAll(d, ToolBar.class).stream().flatMap(b -> java.util.Arrays.stream(b.getItems()))
					.filter(i -> "Edit query".equals(i.getText())).findFirst().get());
			// Back on the first tab, the browser is closed so the press on the history button
			// returns.
			folder.setSelection(0);
			d.close();
		});
		press(toolItem(tab, "Search query history"));

		assertFalse(stored.getAsBoolean());
		// Closes the collection tab through the container that holds it.
		find(shell, TabContainer.class, f -> f.getTabFor(tab) != null).getTabFor(tab).close(true);
	}

	@Test
	void selectingACollectionEnablesTheCollectionMenu() {
		// No tab is needed: selecting the collection in the tree alone must enable both menu
		// items.
		select("shop", "items");
		assertTrue(menuItem("Collection/Open Collection Tab").isEnabled());
		assertTrue(menuItem("Collection/Open Aggregation Editor").isEnabled());
	}
}
