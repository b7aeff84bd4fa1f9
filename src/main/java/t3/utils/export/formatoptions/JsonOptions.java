/*
 * Holds the JSON export settings: the chosen JSON format and the two flags JsonArrayWriter reads
 * to decide on commas and enclosing brackets. Equality covers all three, and registerConverters
 * prepares XStream to read and write the class under the alias "JsonOptions".
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

import app.utils.export.ExportFormat;

public class JsonOptions {
    /**
     * Both flags start false, so output is bare documents on separate lines until they are set.
     */
    public boolean separateEntries;
    public boolean wrapInArray;
    ExportFormat format;

    /**
     * Rejects any non-JSON format with IllegalArgumentException, so construction succeeds only
     * with a JSON type.
     */
    public JsonOptions(ExportFormat format) {
        Validate.isTrue(format.isJson,"format must be if type Json");
        this.format = format;
    }

    public JsonOptions() {
        this(ExportFormat.JSON_MONGO_SHELL);
    }

    public ExportFormat getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JsonOptions that = (JsonOptions) o;
        return separateEntries == that.separateEntries && wrapInArray == that.wrapInArray && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(separateEntries, wrapInArray, format);
    }

    public static void registerConverters(XStream xStream) {
        xStream.registerConverter(new JsonOptionsConverter());
        xStream.aliasType("JsonOptions", JsonOptions.class);
    }
}
