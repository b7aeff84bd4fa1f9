/*
 * Turns a value into extended JSON text with the legacy writer set, then packages the text
 * together with the labels and offsets that the writers recorded.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.OutputMode;
import app.utils.ValueConverter;

public class ExtJsonEncoder implements ValueConverter {


    /**
     * Convert the value to a serialized string.
     * @param value The value to be converted.
     * @return The converted value.
     */
    @Override
    public EncodedResult convert( Object value ) {

        return convertWith( value, OutputMode.NONE );
    }


    @Override
    public EncodedResult convertWith( Object value, OutputMode compressOutputMode ) {

        StringBuilder sb = new StringBuilder();
        FormatterContext  ctx = WriterFactory.legacySerializers();

        ctx.write( value, sb, compressOutputMode );
        
        // Labels and offsets are read only after the write, because the writers fill the shared
        // state while they run.
        ArrayList labels = ctx.getState().getLabels();

        EncodedResult res = new EncodedResult();
        res.text = sb.toString();
        res.labels = labels;
        res.startOffset = ctx.getState().getStartOffset();
        res.endOffset = ctx.getState().getEndOffset();

        return( res );
    }
}
