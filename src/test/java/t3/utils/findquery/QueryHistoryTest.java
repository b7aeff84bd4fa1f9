package t3.utils.findquery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** A run query is kept in the query history, found by its text and read back from the history file. */
class QueryHistoryTest {

	@Test
	void runQueryIsKeptInHistory() {
		String marker = "history-" + System.nanoTime();
		QueryHistory history = QueryHistory.getInstance();
		history.add(new SavedQuery(new Document("query", "{qty: {$gt: 1}, tag: '" + marker + "'}")
				.append("projection", "{}").append("sort", "{name: -1}").append("limit", 5).toJson()));

		List<?> found = history.search(marker);
		assertEquals(1, found.size());
		assertEquals("{name: -1}", ((SavedQuery) found.get(0)).getSort());

		List<?> stored = history.loadItems();
		assertTrue(stored.stream().anyMatch(q -> ((SavedQuery) q).getQuery().contains(marker)
				&& "{name: -1}".equals(((SavedQuery) q).getSort()) && ((SavedQuery) q).getLimit() == 5));
	}
}
