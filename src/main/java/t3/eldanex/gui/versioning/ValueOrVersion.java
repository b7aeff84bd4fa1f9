package t3.eldanex.gui.versioning;

import t3.eldanex.gui.versioning.release.model.ApiError;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Holds either a plain value or an ApiError; the other field is left null, and the no-argument
 * constructor leaves both null.
 */
public class ValueOrVersion {

    private Object value;
    private ApiError version;

    public ValueOrVersion() {
    }

    public ValueOrVersion(Object value) {
        this.value = value;
    }

    public ValueOrVersion(ApiError version) {
        this.version = version;
    }

    public Object getValue() {
        return value;
    }

    public ApiError getVersion() {
        return version;
    }

    public static ValueOrVersion ofValue(Object value) {
        return new ValueOrVersion(value);
    }

    public static ValueOrVersion ofVersion(String now, String since) {
        return new ValueOrVersion(new ApiError(now, since));
    }

    /**
     * JsonNode.get returns null when the key is missing, so callers must check the result.
     */
    public static JsonNode extractData(JsonNode container) {
        return container.get("data");
    }

    public static JsonNode extractError(JsonNode container) {
        return container.get("error");
    }

}
