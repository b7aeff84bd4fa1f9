/*
 * Turns a JSON lineage document into collections by parsing it and handing the root object to
 * LineageJsonReader. Every failure is mapped to an InvalidInputException.
 */
package app.utils.mongoimport;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import t3.veltavio.jdbc.VeltaVioEditor;

public class JsonDatasetLoader {
	public static List parseCollections(String json, VeltaVioEditor config) throws InvalidInputException {

		final JsonObject root;
		// Any parse error, or a root that is not an object (getAsJsonObject throws), is reported
		// with one generic message.
		try {
			final JsonParser jsonParser = new JsonParser();
			final JsonElement rootElement = jsonParser.parse(json);
			root = rootElement.getAsJsonObject();
		} catch (Exception e) {
			throw new InvalidInputException(Collections.singletonList("Couldn't parse the given JSON content"));
		}

		if (!root.isJsonObject()) {
			throw new InvalidInputException(Collections.singletonList("The JSON content doesn't contain a valid model Object"));
		}

		final LineageJsonReader lineageJsonReader = new LineageJsonReader(root, config);
		final List result = lineageJsonReader.buildCollections();
		// Reader errors are checked before emptiness, so a document whose collections all failed
		// reports those errors instead of the empty-result message.
		if (!lineageJsonReader.getErrors().isEmpty()) {
			throw new InvalidInputException(lineageJsonReader.getErrors());
		}

		if (result.isEmpty()) {
			throw new InvalidInputException(Collections.singletonList("The file doesn't contain any MongoDB collection"));
		}

		return result;
	}
}
