/*
 * Serializes one value to extended JSON text. Each call builds a fresh context from
 * WriterFactory.quotedSerializers(), writes into a new buffer, then copies that text plus the
 * lines, ref ids and label ids gathered by the context's registry into a new EncodedResult.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.OutputMode;
import app.utils.ValueConverter;

public class ExtendedJsonFormatter implements ValueConverter {

    @Override
    public EncodedResult convert(Object value) {
        return convertWith(value, OutputMode.NONE);
    }

    @Override
    public EncodedResult convertWith(Object value, OutputMode mode) {
        StringBuilder out = new StringBuilder();
        FormatterContext ctx = WriterFactory.quotedSerializers();
        ctx.write(value, out, mode);

        ArrayList<Object> items = ctx.getRegistry().getLines();
        EncodedResult result = new EncodedResult();
        result.text = out.toString();
        result.items = items;
        result.metadata = ctx.getRegistry().getRefIds();
        result.options = ctx.getRegistry().getLabelIds();
        return result;
    }


}
