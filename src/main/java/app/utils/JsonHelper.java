package app.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON text (e.g. web responses) into objects, by their Jackson annotations.
 */
public final class JsonHelper {

    /**
     * One mapper shared by all calls; its configuration applies to every type read here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            // Parse failures become unchecked. The message names the target type, and
            // getOriginalMessage leaves out Jackson's location suffix.
            throw new IllegalArgumentException("Not a valid " + type.getSimpleName() + ": " + e.getOriginalMessage(), e);
        }
    }
}
