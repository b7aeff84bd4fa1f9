/*
 * Writes a Map on one line as { key : value, ... }, handing each key and each value to the
 * delegate so that its class picks the writer.
 */
package t3.utils.extjson.writers;

import java.util.Map;
import java.util.Set;

import app.utils.OutputMode;

/**
 * Outputs maps with curlies
 */
class CompactMapWriter extends NestedValueWriter {

    CompactMapWriter(FormatterContext serializers) {
        super(serializers);
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        Map v = (Map)o;
        // Nested values always get NONE, so the caller's mode does not reach them; an empty map
        // prints as {  }.
        OutputMode nestedOutputMode = OutputMode.NONE;
        appendText(out, "{ ");
        int index = 0;
        for (Map.Entry next : (Set<Map.Entry>) v.entrySet()) {
            if (index > 0)
                appendText(out, ", ");

            delegate.write(next.getKey(), out, nestedOutputMode);
            appendText(out, " : ");
            delegate.write(next.getValue(), out, nestedOutputMode);
            index++;
        }
        appendText(out, " }");

    }
}
