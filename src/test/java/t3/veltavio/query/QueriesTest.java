package t3.veltavio.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Looking rows up by their key columns: one equality per key column, ANDed, and one such group
 * per looked-up row, ORed.
 */
class QueriesTest {

	@Test
	void keyLookupIsAnOrOfAndedColumnEqualities() {
		Query row = Queries.andColumnList(List.of("tenant", "id"));
		OrQuery lookup = (OrQuery) Queries.or(Collections.nCopies(2, row));

		assertEquals(2, lookup.operands.size());
		AndQuery and = (AndQuery) lookup.operands.get(0);
		assertEquals(List.of("tenant", "id"), and.operands.stream().map(q -> ((EqualsQuery) q).column).toList());
	}
}
