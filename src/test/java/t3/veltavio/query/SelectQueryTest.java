package t3.veltavio.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A select needs at least one column and keeps its own copy of them; table and limit are set in a
 * chain, and no table is refused.
 */
class SelectQueryTest {

	@Test
	void selectKeepsItsColumnsAndRefusesNone() {
		List<String> keys = new ArrayList<>(List.of("id"));
		SelectQuery query = SelectQuery.selectList(keys).from("orders").limit(10);
		keys.add("name");

		assertEquals(List.of("id"), query.columns);
		assertEquals("orders", query.table);
		assertEquals(10, query.limit);
		assertThrows(IllegalArgumentException.class, () -> SelectQuery.selectList(List.of()));
		assertThrows(NullPointerException.class, () -> SelectQuery.select("id").from(null));
	}
}
