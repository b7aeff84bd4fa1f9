package app.utils.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The connection tree's search: nodes are indexed under the words of their names and found by the
 * words typed in the filter, exact matches before partial ones.
 */
class TokenIndexTest {

	/**
	 * The LinkedHashMap keeps the keys in argument order, which the empty-query test relies on;
	 * each name is split on whitespace.
	 */
	private static TokenIndex<String> index(boolean splitPunctuation, String... keysAndNames) {
		Map<String, Object> entries = new LinkedHashMap<>();
		for (int i = 0; i < keysAndNames.length; i += 2) {
			entries.put(keysAndNames[i], new WhitespaceTokenizer().tokenize(keysAndNames[i + 1]));
		}
		TokenIndex<String> index = new TokenIndex<>(splitPunctuation, false);
		index.build(entries.entrySet());
		return index;
	}

	@Test
	void treeSearchRanksExactWordsBeforePartialOnesAndDropsTheRest() {
		// As the tree search does: node -> words of its name, query -> words of the filter.
		TokenIndex<String> index = index(false, "orders", "Orders archive", "ord", "ord", "users", "users");

		// Padding and capitals do not matter: "ord" matches exactly, "orders" only by prefix, and
		// "users" not at all, so it is dropped.
		List<?> found = index.search(new WhitespaceTokenizer().tokenize("  ORD  "));

		assertEquals(List.of("ord", "orders"), found);
	}

	@Test
	void emptyQueryListsEveryKeyInIndexOrder() {
		TokenIndex<String> index = index(false, "b", "beta", "a", "alpha");

		// Whitespace alone gives no words, and then every key comes back in the order it was
		// added.
		assertEquals(List.of("b", "a"), index.search(new WhitespaceTokenizer().tokenize(" ")));
	}

	@Test
	void splitQueryNeedsEveryPartInTheEntry() {
		// The role editor's index splits "db.find" into db and find: both must occur.
		TokenIndex<String> index = index(true, "both", "db.find", "one", "find");

		// "one" holds find but not db, so it is left out.
		assertEquals(List.of("both"), index.search(List.of("db.find")));
	}

	@Test
	void splitQueryWithCapitalsFindsTheEntry() {
		// The role editor's index ignores case: "DB.Find" finds the entry of db.find.
		TokenIndex<String> index = index(true, "both", "db.find", "one", "find");

		assertEquals(List.of("both"), index.search(List.of("DB.Find")));
	}
}
