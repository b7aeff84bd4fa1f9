package app.utils.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Weighted search: an item is indexed under several weights; a hit in a heavier field, or in more
 * fields, ranks first, and every build replaces the items before.
 */
class IndexBuilderTest {

	@Test
	void heavierAndRepeatedFieldHitsRankFirst() {
		IndexBuilder builder = new IndexBuilder();
		builder.addAll(new WeightedEntry("light", Map.of(1, List.of("find"))),
				new WeightedEntry("heavy", Map.of(3, List.of("find"))),
				new WeightedEntry("both", Map.of(1, List.of("find"), 3, List.of("find"))),
				new WeightedEntry("none", Map.of(3, List.of("insert"))));

		// "both" hits weights 1 and 3, so it outranks "heavy" (3 only), which outranks "light"
		// (1); "none" lacks the word.
		assertEquals(List.of("both", "heavy", "light"), builder.search(List.of("find")));

		// A second addAll replaces the earlier items, so "new" comes back alone.
		builder.addAll(new WeightedEntry("new", Map.of(1, List.of("find"))));
		assertEquals(List.of("new"), builder.search(List.of("find")));
	}
}
