package t3.utils.mongo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * A command succeeded when the server's reply says ok: 1, as a double or an int.
 */
class MongoResultTest {

	@Test
	void okOneMeansSuccess() {
		assertTrue(MongoResult.isOk(new Document("ok", 1.0)));
		assertTrue(MongoResult.isOk(new Document("ok", 1)));
		assertFalse(MongoResult.isOk(new Document("ok", 0.0).append("errmsg", "failed")));
		assertFalse(MongoResult.isOk(new Document("n", 1)));
		assertFalse(MongoResult.isOk(null));
	}
}
