package t3.utils.querycode;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.mapping.aggregate.AggregateQuery;

/** Query Code: an aggregation pipeline written out by every registered language. */
class QueryCodeRegistryTest {

	@Test
	void everyLanguageWritesThePipeline() {
		AggregateQuery query = AggregateQuery.create("shop", "orders");
		query.addStage("$match", new Document("qty", new Document("$gt", 1)));
		query.addStage("$group", new Document("_id", "$item").append("total", new Document("$sum", "$qty")));

		List<String> names = new ArrayList<>();
		for (QueryCodeGenerator generator : QueryCodeRegistry.getAll()) {
			names.add(generator.getName());
			String code = generator.generate(query);
			assertTrue(code.contains("orders") && code.contains("$match") && code.contains("$sum"),
					generator.getName() + ":\n" + code);
		}
		assertTrue(names.contains("Python"), names.toString());
		assertTrue(names.size() >= 8, names.toString());
	}
}
