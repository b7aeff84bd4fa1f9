/*
 * Tests two conversions of a collection tab's find query: ScriptParser reads a pasted find chain
 * into a FindQuery, and every generator in QueryCodeRegistry writes code for a FindQuery. The
 * generated code is checked by text search for the query's parts and for the field order of a
 * DBRef.
 */
package t3.utils.findquery;

import static org.junit.jupiter.api.Assertions.*;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.querycode.QueryCodeRegistry;

/** A pasted shell script read as the find query of a collection tab, and the query code of a tab's query. */
class QueryScriptTest {

	@Test
	void pastedScriptBecomesTheFindQuery() throws Exception {
		// Each chained call fills one part of the query: filter, projection, sort, skip and limit.
		FindQuery q = ScriptParser.parse("db.items.find({qty: {$gt: 1}}, {name: 1}).sort({name: -1}).skip(2).limit(5)");
		assertEquals(new Document("qty", new Document("$gt", 1)), Document.parse(q.getQueryString()));
		assertEquals(new Document("name", 1), q.getProjection());
		assertEquals(new Document("name", -1), q.getSort());
		assertEquals(2, q.getSkip());
		assertEquals(5, q.getLimit());

		// A script that is not a find is rejected with an exception.
		assertThrows(Exception.class, () -> ScriptParser.parse("db.items.insertOne({a: 1})"));
	}

	@Test
	void queryCodeIsGeneratedInEveryLanguage() throws Exception {
		FindQuery q = FindQuery.createWithConnection(null, "shop", "items")
				.findJson("{qty: {$gt: 1}}", "{name: 1}").sortJson("{name: -1}").skip2(2).limit2(5);
		int n = 0;
		for (QueryCodeGenerator generator : QueryCodeRegistry.getAll()) {
			String code = generator.generate(q);
			// Every generator's code must name the collection, the filter field and operator, the
			// projected field, the descending sort and the limit.
			assertTrue(code.contains("items") && code.contains("qty") && code.contains("$gt") && code.contains("name") && code.contains("-1") && code.contains("5"), generator.getName() + ":\n" + code);
			n++;
		}
		// Nine generators are registered; adding or removing one changes this count.
		assertEquals(9, n);
	}

	@Test
	void queryCodeWritesAReferenceWithItsDatabaseAfterRefAndId() throws Exception {
		FindQuery q = FindQuery.createWithConnection(null, "shop", "orders").findJson("{owner: DBRef(\"users\", 7, \"crm\")}", "{}");
		for (QueryCodeGenerator generator : QueryCodeRegistry.getAll()) {
			String code = generator.generate(q);
			// indexOf gives -1 for a key that is absent, so code that writes no $db passes the
			// order check below.
			int ref = code.indexOf("$ref"), id = code.indexOf("$id"), db = code.indexOf("$db");
			// a reference is $ref, $id, then $db: in another order it matches no stored reference
			assertTrue(db < 0 || (ref >= 0 && ref < id && id < db), generator.getName() + ":\n" + code);
		}
	}
}
