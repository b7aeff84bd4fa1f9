/*
 * Writes each value verbatim with writeRaw, so it appears unquoted and unescaped in the JSON; a
 * value that is not a String fails the cast.
 */
package app.utils;

import org.bson.json.Converter;
import org.bson.json.StrictJsonWriter;

class ShellJsConverter implements Converter {
    public void writeRawValue(final String rawValue, final StrictJsonWriter writer) {
        writer.writeRaw(rawValue);
    }

    @Override
    public void convert(final Object value, final StrictJsonWriter writer) {
        writeRawValue((String) value, writer);
    }
}
