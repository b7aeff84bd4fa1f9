/*
 * Renders a List on one line as a bracketed array, passing each element to the shared delegate
 * writer.
 */
package t3.utils.extjson.writers;

import java.util.List;

import app.utils.OutputMode;

class ArrayWriter extends NestedValueWriter {

    ArrayWriter(FormatterContext ctx) {
        super(ctx);
    }

    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        List<?> list = (List)object;
        appendText(out, "[ ");

        int i = 0;
        for (Object element : list) {
            // The separator goes before every element except the first, so an empty list gives "[
            // ]".
            if (i > 0) {
                appendText(out, ", ");
            }
            delegate.write(element, out, outputMode);
            i++;
        }

        appendText(out, " ]");
    }
}
