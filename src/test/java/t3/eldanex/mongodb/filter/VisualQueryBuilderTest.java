package t3.eldanex.mongodb.filter;

import static org.junit.jupiter.api.Assertions.*;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.mapping.aggregate.FindQuery;

/** The query of a collection tab loaded into the visual query builder, which hands it back as query text. */
class VisualQueryBuilderTest {

	@Test
	void loadedQueryComesBackAsQueryText() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			String[] texts = new String[3];
			VisualQueryBuilder builder = VisualQueryBuilder.create(shell, q -> texts[0] = (String) q,
					p -> texts[1] = (String) p, s -> texts[2] = (String) s, () -> { });
			builder.setQuery(FindQuery.create("shop", "items")
					.findJson("{qty: {$gt: 1}, name: 'item5'}", "{name: 1}").sortJson("{name: -1}"));

			assertEquals(new Document("qty", new Document("$gt", 1)).append("name", "item5"), Document.parse(texts[0]));
			assertEquals(new Document("name", 1), Document.parse(texts[1]));
			assertEquals(new Document("name", -1), Document.parse(texts[2]));
			assertEquals(Document.parse(texts[0]), Document.parse(builder.getQuery()));
		} finally {
			shell.dispose();
		}
	}
}
