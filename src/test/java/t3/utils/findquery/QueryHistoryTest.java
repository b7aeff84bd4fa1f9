package t3.utils.findquery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import eldanex.gui.recent.ResourceRegistry;

/** A run query is kept in the query history, a saved query in the saved queries; both are read back from their files. */
class QueryHistoryTest {

	@Test
	void runQueryIsKeptInHistory() {
		// The nanoTime marker sets this run's entry apart from entries that earlier runs left in
		// the history, so the search must find exactly one.
		String marker = "history-" + System.nanoTime();
		QueryHistory history = QueryHistory.getInstance();
		history.add(new SavedQuery(new Document("query", "{qty: {$gt: 1}, tag: '" + marker + "'}")
				.append("projection", "{}").append("sort", "{name: -1}").append("limit", 5).toJson()));

		// search is given only the marker, which appears inside the query text and not in any
		// field of its own.
		List<?> found = history.search(marker);
		assertEquals(1, found.size());
		assertEquals("{name: -1}", ((SavedQuery) found.get(0)).getSort());

		// Reading the stored items back shows that sort and limit survive the file, not just the
		// list in memory.
		List<?> stored = history.loadItems();
		assertTrue(stored.stream().anyMatch(q -> ((SavedQuery) q).getQuery().contains(marker)
				&& "{name: -1}".equals(((SavedQuery) q).getSort()) && ((SavedQuery) q).getLimit() == 5));
	}

	@Test
	void savedQueryIsStoredInTheLocalFolder() {
		SavedQuery query = new SavedQuery(new Document("query", "{qty: 2}").append("sort", "{name: 1}").toJson());
		query.setName("saved-" + System.nanoTime());
		query.setFolderId(ResourceRegistry.getLocalRootId());
		assertTrue(ResourceRegistry.saveItem(query, false));

		// The item is checked both in the store's copy and in the state loaded back, so a save
		// that only updated memory would fail here.
		assertTrue(BookmarkStore.getInstance().copyItems().stream().anyMatch(q -> query.getName().equals(q.getName())));
		assertTrue(BookmarkStore.getInstance().loadState().getItems().stream()
				.anyMatch(q -> query.getName().equals(((SavedQuery) q).getName()) && "{qty: 2}".equals(((SavedQuery) q).getQuery())));
	}
}
