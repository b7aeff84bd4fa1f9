package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.*;
import static t3.eldanex.gui.aggregation.RuntimeFixture.*;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.document.ContainerNode;
import t3.eldanex.gui.aggregation.RuntimeFixture;

/** A collection tab opened as the window opens it, with a find query run and its documents shown. */
class CollectionTabFindTest {

	@BeforeAll
	static void setUp() throws Exception {
		RuntimeFixture.start();
		display.timerExec(3000, new Runnable() {
			@Override
			public void run() {
				// A dialog left open is reported and closed, so it fails the test instead of blocking it.
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						System.err.println("Unanswered dialog: " + s.getText());
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				if (!shell.isDisposed()) {
					display.timerExec(3000, this);
				}
			}
		});
	}

	@AfterAll
	static void tearDown() {
		RuntimeFixture.stop();
	}

	@Test
	void findQueryShowsTheMatchingDocuments() {
		CollectionTab2 tab = AppWindow.getInstance().openCollectionView(connection, "shop", "orders", "test");
		assertNotNull(tab);
		// the tab reads the collection when it opens; the query runs once that is done
		waitFor(() -> tab.hasResult() && !tab.isBusy());
		assertEquals(3, tab.getDocuments().size());

		tab.setQueryText("{ item: \"a\" }");
		tab.runFindQuery(tab.getPageSize(), 0, true);
		waitFor(() -> !tab.isBusy() && tab.getDocuments() != null && tab.getDocuments().size() == 2);
		ContainerNode shown = tab.getDocuments();
		for (int i = 0; i < shown.size(); i++) {
			assertEquals("a", shown.getDocument(i).getField("item").getValue());
		}
		// the tab's saved state names its namespace, so it reopens on the same collection
		assertEquals("shop", tab.captureState().get("query.database"));
		tab.dispose();
	}
}
