/*
 * Builds one shared Gson that writes only fields marked @Expose, writes Instant as epoch
 * milliseconds and writes ObjectId as a hex string, and reads both back the same way.
 */
package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;

import java.time.Instant;

import org.bson.types.ObjectId;

public class JsonCodec {

	private static Gson gson;

	/**
	 * synchronized so that concurrent first calls build just one instance; later calls reuse it.
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()

					.registerTypeAdapter(Instant.class, JsonAdapters.create(
							(value) -> new JsonPrimitive(((Instant) value).toEpochMilli()),
							(element) -> Instant.ofEpochMilli(element.getAsLong())))

					.registerTypeAdapter(ObjectId.class, JsonAdapters.create(
							(value) -> new JsonPrimitive(((ObjectId) value).toHexString()),
							(element) -> new ObjectId(element.getAsString())))

					.create();

		}
		return gson;
	}

}
