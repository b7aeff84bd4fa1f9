package t3.utils.json;

import org.bson.BsonDocument;
import org.bson.BsonValue;

import com.google.gson.JsonElement;

/**
 * Turns Gson JSON values into BSON values; extended JSON forms such as {"$date": ...} or
 * {"$oid": ...} become the BSON types they stand for.
 */
public final class BookmarkViewerFilter {

    private BookmarkViewerFilter() {
    }

    public static BsonValue toBsonValue(JsonElement value) {
        // wrapped in a document, so scalars and arrays parse the same way as objects
        return BsonDocument.parse("{\"v\": " + value.toString() + "}").get("v");
    }
}
