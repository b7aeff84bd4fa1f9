/*
 * Helpers for reading optional JSON members and for building Gson adapters from two lambdas.
 */
package t3.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonAdapters {

	public static JsonElement getOptionalElement(JsonObject object, String elementName) {
		JsonElement e = object.get(elementName);
		// A missing member and an explicit JSON null both give null.
		if (e == null || e.isJsonNull())
			return null;
		return e;
	}

	public static JsonConverter create(SerializeFunction serializeFunction, DeserializeFunction deserializeFunction) {
		return new JsonConverter(serializeFunction, deserializeFunction);
	}

}
