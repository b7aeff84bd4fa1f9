/*
 * Reads a lineage JSON model. At construction it notes the GUIDs of DDL sources, then
 * buildCollections runs a fresh SchemaConverter, given this reader, for each entry of the
 * "collections" array. The static helpers read leniently: missing, null or wrongly typed entries
 * give an empty list or empty string instead of an exception.
 */
package app.utils.mongoimport;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import t3.veltavio.jdbc.VeltaVioEditor;

/**
 * Reads the collections described by a JSON lineage model
 */
class LineageJsonReader {
	private final JsonObject root;
	final List ddlSourceIds;
	final VeltaVioEditor config;
	final List errors = new ArrayList<>();

	LineageJsonReader(JsonObject root, VeltaVioEditor config) {
		this.root = root;
		// getString yields "" for a missing field, so entries without lineageSourceType are
		// skipped instead of failing.
		ddlSourceIds = getObjectList(root, "sources").stream()
				.filter(s -> getString(s, "lineageSourceType").equals("DDL"))
				.map(s -> getString(s, "GUID")).collect(Collectors.toList());
		this.config = config;
	}

	protected List getErrors() {
		return new ArrayList<>(errors);
	}

	List buildCollections() {
		List collections = new ArrayList<>();
		for (JsonObject collection : getObjectList(root, "collections")) {
			collections.add(new SchemaConverter(this).convert(collection));
		}
		// Null conversions are dropped, so the result can be shorter than the input array.
		return (List) collections.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	final String getBucketName(JsonObject collection) {
		final List<JsonObject> buckets = getObjectList(root, "buckets");
		// Returns the name of the first bucket whose GUID equals the collection's bucketId, or ""
		// when none matches. Because missing fields read as "", a collection without a bucketId
		// matches a bucket without a GUID.
		return buckets.stream()
				.filter(bucket -> getString(bucket, "GUID").equals(getString(collection, "bucketId")))
				.map(bucket -> getString(bucket, "name"))
				.findFirst().orElse("");
	}

	static boolean isPresent(JsonElement element) {
		return (element != null && !element.isJsonNull());
	}

	private static boolean isJsonArrayPresent(JsonElement element) {
		return (isPresent(element) && element.isJsonArray());
	}

	static List<JsonObject> getObjectList(JsonElement element, String key) {
		final List<JsonObject> objectList;

		if (isPresent(element) && element.isJsonObject() && element.getAsJsonObject().has(key) && isJsonArrayPresent(element.getAsJsonObject().get(key))) {
			objectList = StreamSupport.stream(element.getAsJsonObject().get(key).getAsJsonArray().spliterator(), false).map(o -> {
				// Array entries that are not objects, such as strings or numbers, are skipped.
				if (o.isJsonObject())
					return o.getAsJsonObject();
				else
					return null;
			}).filter(Objects::nonNull).collect(Collectors.toList());
		} else {
			objectList = Collections.emptyList();
		}
		return objectList;
	}

	static Optional<String> getOptionalString(JsonElement element, String key) {
		String value = null;
		// Only JSON primitives count: objects, arrays and JSON null give an empty Optional, and a
		// number comes back as its text.
		if (isPresent(element) && element.isJsonObject() && element.getAsJsonObject().has(key) && element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).isJsonPrimitive()) {
			value = element.getAsJsonObject().get(key).getAsString();
		}
		return Optional.ofNullable(value);
	}

	static String getString(JsonElement element, String key) {
		return getOptionalString(element, key).orElse("");
	}
}
