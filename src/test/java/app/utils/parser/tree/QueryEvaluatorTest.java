package app.utils.parser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

/**
 * Reading options out of a shell script (map-reduce, aggregation, find tabs): variables become
 * plain values, and syntax errors are collected with their place.
 */
class QueryEvaluatorTest {

	/** Reads a script the way the map-reduce script reader does. */
	static class Reader extends QueryEvaluator {
		Reader(String script) {
			super(script);
			ParseTreeWalker.DEFAULT.walk(this, new ExprParser(script).parseScript().getTree());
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
		assertEquals("'x'", values.get("name"));
		assertEquals(true, values.get("on"));
		assertTrue(values.containsKey("none"));
		assertNull(values.get("none"));
		assertEquals(7, values.get("copy"));
	}

	@Test
	void syntaxErrorsAreCollectedWithTheirPlace() {
		List<?> errors = new Reader("db.c.find({a: })").getErrors();

		assertTrue(errors.contains("} line: 1 pos: 14"), errors.toString());
	}
}
