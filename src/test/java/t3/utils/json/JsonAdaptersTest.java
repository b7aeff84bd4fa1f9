package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reading a shared message: an optional member that is missing or JSON null is simply absent.
 */
class JsonAdaptersTest {

	@Test
	void missingAndNullMembersAreBothAbsent() {
		JsonObject message = JsonParser.parseString("{\"sender\": null, \"text\": \"hi\"}").getAsJsonObject();

		assertNull(JsonAdapters.getOptionalElement(message, "sender"));
		assertNull(JsonAdapters.getOptionalElement(message, "addressees"));
		assertEquals("hi", JsonAdapters.getOptionalElement(message, "text").getAsString());
	}
}
