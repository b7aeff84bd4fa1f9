/*
 * Renders an ArrayList as a multi-line array, one element per indented line, with each element
 * written by the shared delegate.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.OutputMode;

class IndentedListWriter extends NestedValueWriter {

    IndentedListWriter(FormatterContext ctx) {
        super(ctx);
    }

    @Override
    public void write(Object object, StringBuilder out, OutputMode outputMode) {
        // The cast is to ArrayList, so other List types throw ClassCastException here.
        ArrayList<?> list = (ArrayList)object;
        appendText(out, "[");
        appendNewline(out);
        // The indent rises before the elements and drops before the closing bracket, so "]" sits
        // at the caller's level.
        increaseIndent();

        int i = 0;
        for (Object element : list) {
            if (i > 0) {
                appendText(out, ",");
                appendNewline(out);
            }
            appendIndent(out);
            delegate.write(element, out, outputMode);
            i++;
        }
        appendNewline(out);
        decreaseIndent();
        appendIndent(out);
        appendText(out, "]");
    }
}
