/*
 * Writes an Integer in plain decimal via toString; the cast means only Integer values can pass
 * through this writer.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerSerializer extends AbstractValueWriter
{
    final PythonValueFormatter serializer;
    
    IntegerSerializer(PythonValueFormatter serializer) {
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        appendText(sb, ((Integer)value).toString());
    }

}
