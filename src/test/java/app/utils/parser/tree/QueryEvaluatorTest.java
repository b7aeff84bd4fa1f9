package app.utils.parser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

/**
 * Reading options out of a shell script (map-reduce, aggregation, find tabs): variables become
 * plain values, calls hand over their collection and arguments, and syntax errors are collected
 * with their place.
 */
class QueryEvaluatorTest {

	/** Reads a script the way the map-reduce script reader does. */
	static class Reader extends QueryEvaluator {
		final List<String> calls = new ArrayList<>();

		Reader(String script) {
			super(script);
			// The script is walked in the constructor, so calls and variables are filled once it
			// returns.
			ParseTreeWalker.DEFAULT.walk(this, new ExprParser(script).getParser().program());
		}

		@Override
		protected void visitFunctionCall(ArgumentsExpressionContext call) {
			// Records the collection name and the argument count, e.g. "orders 3".
			calls.add(extractCollectionName(call, "mapReduce") + " " + expandCallArgs(call).size());
		}

		Map<?, ?> values() {
			return convertMap(variables);
		}
	}

	@Test
	void variablesBecomePlainValues() {
		Map<?, ?> values = new Reader("var limit = 10; var ratio = 0.5; var name = 'x'; var on = true; var none = null;"
				+ " total = 7; copy = total;").values();

		assertEquals(10, values.get("limit"));
		assertEquals(0.5, values.get("ratio"));
		// A string value keeps its quotes.
		assertEquals("'x'", values.get("name"));
		assertEquals(true, values.get("on"));
		assertTrue(values.containsKey("none"));
		assertNull(values.get("none"));
		// copy takes the value assigned to total.
		assertEquals(7, values.get("copy"));
	}

	@Test
	void mapReduceCallNamesItsCollection() {
		assertEquals(List.of("orders 3"), new Reader("db.orders.mapReduce(m, r, {out: 'totals'})").calls);
		// db.orders and db.getCollection('orders') must give the same name.
		assertEquals(List.of("orders 3"), new Reader("db.getCollection('orders').mapReduce(m, r, {out: 'x'})").calls);
	}

	@Test
	void syntaxErrorsAreCollectedWithTheirPlace() {
		List<?> errors = new Reader("db.c.find({a: })").getErrors();

		// The offending token is followed by its 1-based line and 0-based column: "}" sits at
		// index 14.
		assertTrue(errors.contains("} line: 1 pos: 14"), errors.toString());
	}
}
