/*
 * Renders a collection adapted through AdapterFactory. In SORT_CLAUSE mode it is written as a
 * single-line bracketed list; in every other mode it is written as a brace block with one element
 * per line. Each element is handed to writeValue, which picks the serializer for that element.
 */
package t3.utils.javascript;

import app.utils.OutputMode;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

class DocumentSerializer extends BaseCollectionSerializer {

    final JsWriter formatter;

    public DocumentSerializer(JsWriter formatter, FormatterContext context, AdapterFactory adapterFactory) {
        super(formatter, context, adapterFactory);
        this.formatter = formatter;
    }


    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        SizedIterable elements = getAdapterFor(value);
  
        // Example: two elements a and b give [ a, b ], while an empty collection gives [] with no
        // inner spaces.
        if (mode == OutputMode.SORT_CLAUSE) {
            appendText(builder, "[");

            if (elements.getSize() > 0) {
                appendText(builder, " ");
            }

            int count = 0;
            for (Object elem : elements) {
                writeValue(elem, builder, mode);

                count++;
                if (count < elements.getSize()) {
                    appendText(builder, ", ");
                }
            }

            if (elements.getSize() > 0) {
                appendText(builder, " ");
            }
            appendText(builder, "]");
        }
        else {
            appendText(builder, "{");

            // Indentation is raised only when there are elements, so an empty collection prints as
            // {} on one line.
            if (elements.getSize() > 0) {
                increaseIndent();
                formatter.flushLine(builder);
            }

            int count = 0;
            for (Object elem : elements) {
                writeValue(elem, builder, mode);

                count++;
                // This relies on getSize matching the number of iterated elements, so that no
                // comma follows the last element.
                if (count < elements.getSize()) {
                  appendText(builder, ",");
                  formatter.flushLine(builder);
                }
            }

            if (elements.getSize() > 0) {
                // The indent is decreased before the final flush so that the closing brace lines
                // up with the line holding the opening brace.
                decreaseIndent();
                formatter.flushLine(builder);
            }

            appendText(builder, "}");
        }
    }
}
