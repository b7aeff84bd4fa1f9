package app.utils;

import com.google.gson.Gson;

/**
 * Reads JSON text (e.g. web responses) into plain objects with a default Gson (all fields, no
 * Expose annotations needed).
 */
public final class JsonHelper {

    private static final Gson GSON = new Gson();

    private JsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
