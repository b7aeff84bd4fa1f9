package app.utils;

/**
 * Turns a BSON value (a document, array or scalar) into text, together with the line and marker
 * information the viewers need.
 */
public interface ValueConverter {

    /** Converts with the converter's default output mode. */
    EncodedResult convert(Object value);

    /**
     * Like convert, but the caller chooses the output mode.
     */
    EncodedResult convertWith(Object value, OutputMode outputMode);
}
