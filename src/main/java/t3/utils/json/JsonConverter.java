/*
 * Adapts a serialize lambda and a deserialize lambda to Gson's raw JsonSerializer and
 * JsonDeserializer interfaces, so one object can be registered as a type adapter.
 */
package t3.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonConverter implements JsonDeserializer, JsonSerializer {

	private final SerializeFunction serializer;
	private final DeserializeFunction deserializer;

	public JsonConverter(SerializeFunction serializer, DeserializeFunction deserializer) {
		this.serializer = serializer;
		this.deserializer = deserializer;
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// The declared type and the context are ignored; only the value reaches the lambda.
		return serializer.serialize(src);
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Whatever the lambda throws reaches Gson unchanged, and the returned object is not
		// checked against typeOfT.
		return deserializer.deserialize(json);
	}

}
