package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * Shared objects (folders, messages) travel as JSON: only exposed fields are written, instants as
 * epoch milliseconds and ObjectIds as their hex string, and both read back.
 */
class JsonCodecTest {

	static class Item {
		@Expose
		ObjectId id;
		@Expose
		Instant created;
		String cache;
	}

	@Test
	void exposedFieldsSurviveTheRoundTrip() {
		Item item = new Item();
		item.id = new ObjectId("5f1b2c3d4e5f60718293a4b5");
		item.created = Instant.ofEpochMilli(1000);
		item.cache = "local only";

		JsonObject json = JsonCodec.getGson().toJsonTree(item).getAsJsonObject();
		assertEquals("5f1b2c3d4e5f60718293a4b5", json.get("id").getAsString());
		assertEquals(1000, json.get("created").getAsLong());
		assertNull(json.get("cache"));

		Item back = JsonCodec.getGson().fromJson(json, Item.class);
		assertEquals(item.id, back.id);
		assertEquals(item.created, back.created);
	}
}
