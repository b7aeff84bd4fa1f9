package t3.eldanex.gui.aggregation;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.Clipboard2;
import app.utils.docsview.StaticDocumentsView;
import app.utils.document.ContainerNode;
import eldanex.mongodb.app.LaunchedApp;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.mapreduce.OptionsTab;
import t3.utils.mapreduce.MapReduceOutAction;

/** The aggregation editor and Map-Reduce opened from the Collection menu, as a person opens them. */
class AggregationEditorMenuTest {

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		List<Document> orders = new ArrayList<>();
		String[] items = { "apple", "cherry", "pear" };
		for (int i = 0; i < 24; i++) {
			// Orders 0 to 15 are status A: 6 apples at 2, 5 cherries at 3, 5 pears at 2, so the
			// totals are cherry 15, apple 12, pear 10.
			orders.add(new Document("_id", i).append("item", items[i % 3]).append("qty", i % 3 == 1 ? 3 : 2)
					.append("price", 1.5).append("customer", "c" + i).append("status", i < 16 ? "A" : "B"));
		}
		client.getDatabase("shop").getCollection("orders").insertMany(orders);
		// A second database gives the Map-Reduce output a database other than the input's to
		// choose.
		client.getDatabase("archive").getCollection("kept").insertOne(new Document("_id", 1));
		connect("local");
		select("shop", "orders");
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	static AggregationComposite openEditor() {
		menu("Collection/Open Aggregation Editor");
		// Editors of earlier tests may still be in the window; only a live one is taken, and pump
		// lets it finish laying out first.
		waitFor(() -> find(shell, AggregationComposite.class, t -> !t.isDisposed()) != null, 30);
		pump(500);
		return find(shell, AggregationComposite.class, t -> !t.isDisposed());
	}

	@Test
	void editorFromTheMenuRunsAThreeStagePipeline() throws Exception {
		AggregationComposite editor = openEditor();
		assertEquals("orders", editor.getCollectionName());
		editor.writeFile(null, "db.getCollection(\"orders\").aggregate([\n"
				+ "  { $match: { status: \"A\" } },\n"
				+ "  { $group: { _id: \"$item\", total: { $sum: \"$qty\" } } },\n"
				+ "  { $sort: { total: -1 } }\n])");
		editor.runFullPipeline();
		// Three rows, one per item, shows the grouped results are in, not only that some are
		// shown.
		waitFor(() -> editor.pipelineResults.hasResults() && editor.pipelineResults.getDocsView().getDocuments() != null
				&& editor.pipelineResults.getDocsView().getDocuments().size() == 3, 30);
		ContainerNode rows = editor.pipelineResults.getDocsView().getDocuments();
		assertEquals("cherry", rows.getDocument(0).getField("_id").getValue());
		assertEquals(15, ((Number) rows.getDocument(0).getField("total").getValue()).intValue());
		assertEquals("apple", rows.getDocument(1).getField("_id").getValue());
		assertEquals(12, ((Number) rows.getDocument(1).getField("total").getValue()).intValue());
	}

	@Test
	void pipelineResultsPageOnPastTheFirstReadAtAnotherPageSize() throws Exception {
		AggregationComposite editor = openEditor();
		// three rows an order, 72 in all: the first read takes 50, twenty a page then reads on at the third page
		editor.writeFile(null, "db.getCollection(\"orders\").aggregate([\n"
				+ "  { $project: { k: [0, 1, 2] } },\n"
				+ "  { $unwind: \"$k\" },\n"
				+ "  { $sort: { _id: 1, k: 1 } }\n])");
		editor.runFullPipeline();
		// The first read shows 50 rows, the page size the view starts with.
		waitFor(() -> editor.pipelineResults.hasResults() && editor.pipelineResults.getDocsView().getDocuments() != null
				&& editor.pipelineResults.getDocsView().getDocuments().size() == 50, 30);
		app.utils.docsview.DocumentViewBase view = editor.pipelineResults.getDocsView();
		// The page-size combo is found by its current text, "50".
		org.eclipse.swt.widgets.Combo pageSize = find(view, org.eclipse.swt.widgets.Combo.class, c -> "50".equals(c.getText()));
		pageSize.setText("20");
		// setText sends no selection event, so the listener is notified directly.
		pageSize.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		waitFor(() -> view.getDocuments().size() == 20, 30);
		// Pages start at rows 20 and 40; rows 40 to 59 reach past the 50 of the first read.
		for (int first : new int[] { 20, 40 }) {
			for (ToolBar bar : findAll(view, ToolBar.class)) {
				for (ToolItem it : bar.getItems()) {
					// The button is found by its tooltip on whichever toolbar holds it.
					if ("Show next page of results".equals(it.getToolTipText())) {
						press(it);
					}
				}
			}
			// The first row's key tells pages apart; the row count is 20 on every page.
			waitFor(() -> rowKey(view.getDocuments(), 0) == first, 30);
			// Lets the rest of the page fill before its keys are read.
			pump(300);
			List<Integer> keys = new ArrayList<>();
			for (int i = 0; i < view.getDocuments().size(); i++) {
				keys.add(rowKey(view.getDocuments(), i));
			}
			List<Integer> expected = new ArrayList<>();
			for (int i = first; i < first + 20; i++) {
				expected.add(i);
			}
			assertEquals(expected, keys);
		}
	}

	/** The row's place in the pipeline's order: three rows an order. */
	static int rowKey(ContainerNode rows, int i) {
		// -1 for a missing row keeps waitFor polling instead of throwing.
		if (rows == null || i >= rows.size()) {
			return -1;
		}
		// Order 7 with k 2 is row 7 × 3 + 2 = 23.
		return ((Number) rows.getDocument(i).getField("_id").getValue()).intValue() * 3
				+ ((Number) rows.getDocument(i).getField("k").getValue()).intValue();
	}

	@Test
	void aBrokenStageShowsTheErrorMessage() {
		AggregationComposite editor = openEditor();
		String[] shown = new String[2];
		answer("Aggregation Query Script Error", "OK", s -> {
			// The last styled text of the dialog holds the message.
			shown[0] = findAll(s, StyledText.class).get(findAll(s, StyledText.class).size() - 1).getText();
			shown[1] = find(s, org.eclipse.swt.widgets.Label.class, l -> !l.getText().isEmpty()) == null ? null
					: find(s, org.eclipse.swt.widgets.Label.class, l -> !l.getText().isEmpty()).getText();
		});
		// $gt with no value cannot be parsed, so the paste fails with the error dialog.
		Clipboard2.copyText("db.getCollection(\"orders\").aggregate([ { $match: { qty: { $gt: } } } ])");
		editor.pasteQuery();
		waitFor(() -> shown[0] != null, 30);
		assertTrue(shown[0].contains("Unable to paste the aggregate query."), shown[0]);
		assertEquals("Aggregation Query Script Error", shown[1]);
	}

	@Test
	void createViewOnATabWithoutAViewCreatesTheNamedView() throws Exception {
		AggregationComposite editor = openEditor();
		editor.writeFile(null, "db.getCollection(\"orders\").aggregate([\n  { $match: { status: \"B\" } }\n])");
		String[] created = new String[1];
		// the name prompt is accepted with its default name; any other question is cancelled
		answer("Create View", null, s -> press(button(s, find(s, org.eclipse.swt.widgets.Text.class, t -> true) != null ? "OK" : "Cancel")));
		answer("View Creation", "OK", s -> created[0] = find(s, org.eclipse.swt.widgets.Label.class,
				l -> l.getText().contains("successfully")).getText());
		// The name prompt and then the success message are answered by the handlers set above.
		editor.createView();
		waitFor(() -> created[0] != null, 30);
		// The default name is the collection name plus "_view".
		assertEquals("View 'orders_view' successfully created", created[0]);
		// Checks the view exists on the server, not just in the message.
		assertTrue(client.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("orders_view"));
	}

	@Test
	void mapReduceScriptKeepsTheOutputDatabase() throws Exception {
		menu("Collection/Open Map-Reduce");
		waitFor(() -> !findAll(shell, MapReduceTab.class).isEmpty(), 30);
		MapReduceTab tab = findAll(shell, MapReduceTab.class).get(findAll(shell, MapReduceTab.class).size() - 1);
		OptionsTab output = find(tab, OptionsTab.class, o -> true);
		output.setOutput(MapReduceOutAction.MERGE, "totals");
		output.selectDatabase("archive");
		assertEquals("archive", output.getSelectedDatabase());
		String script = tab.getScriptText();
		// Back to INLINE once the script is read, since another test may pick up this same tab.
		output.setOutput(MapReduceOutAction.INLINE, "");
		// Spaces are removed so the script's formatting does not decide the match.
		assertTrue(script.replace(" ", "").contains("out:{\"merge\":\"totals\",\"db\":\"archive\""), script);
	}

	@Test
	void mapReduceFromTheMenuOpensAndRunsItsJob() {
		String[] error = new String[1];
		// Any error dialog is recorded with its texts, so a failure reports what it said.
		answer("Error", "OK", s -> error[0] = String.join(" | ", findAll(s, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText()).toList())
				+ findAll(s, StyledText.class).stream().map(t -> t.getText()).toList());
		menu("Collection/Open Map-Reduce");
		waitFor(() -> find(shell, MapReduceTab.class, t -> true) != null, 30);
		MapReduceTab tab = find(shell, MapReduceTab.class, t -> true);
		assertEquals("orders", tab.getCollectionName());
		ToolItem run = null;
		for (ToolBar bar : findAll(tab, ToolBar.class)) {
			for (ToolItem it : bar.getItems()) {
				if ("Validate and run the map-reduce job".equals(it.getToolTipText())) {
					run = it;
				}
			}
		}
		assertNull(error[0]);
		press(run);
		// the job's own results tab lists its results: the Input data tab as it opens (query {}, sort {}) takes every order
		waitFor(() -> find(shell, org.eclipse.swt.widgets.Composite.class,
				c -> c.getClass().getSimpleName().equals("JobResultsTab")) != null, 30);
		org.eclipse.swt.widgets.Composite job = find(shell, org.eclipse.swt.widgets.Composite.class,
				c -> c.getClass().getSimpleName().equals("JobResultsTab"));
		// Stops waiting on either an error or the results, so a failing job fails with its
		// message.
		waitFor(() -> error[0] != null || find(job, StaticDocumentsView.class, v -> v.getDocuments() != null) != null, 30);
		assertNull(error[0]);
		assertEquals(24, find(job, StaticDocumentsView.class, v -> true).getDocuments().size());
	}
}
