package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.OutputMode;
import app.utils.ValueConverter;

/**
 *  BSON-to-JSON
 */
public class BsonToJsonConverter implements ValueConverter {

    public BsonToJsonConverter ()
    {

    }
    /**
     * Converts with serialization data
     * @param value the value to convert
     */
    @Override
    public EncodedResult convert(Object value) {
        // No special output mode is applied.
        return convertWith(value, OutputMode.NONE);
    }

    /**
     * Creates the result with a specific output format
     */
    @Override
    public EncodedResult convertWith(Object value, OutputMode format) {
        StringBuilder sb = new StringBuilder();

        // A new registry is built per call, so lines and ids collected from one value don't mix
        // with another's.
        FormatterContext formatter = WriterFactory.defaultSerializers();
        formatter.write(value, sb, format);

        // Read only after write has run over the whole value.
        ArrayList lines = formatter.getRegistry().getLines();

        // return lines as well
        EncodedResult result = new EncodedResult();
        result.text = sb.toString();
        result.items = lines;
        // Ref ids and label ids are taken from the same context as the lines.
        result.metadata = formatter.getRegistry().getRefIds();
        result.options = formatter.getRegistry().getLabelIds();

        return result;
    }
}
