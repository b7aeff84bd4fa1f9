/*
 * Writes a boolean as the literal True or False; the value must be a Boolean, since the cast
 * unboxes it.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanSerializer extends AbstractValueWriter
{
    final PythonValueFormatter serializer;
    
    BooleanSerializer(PythonValueFormatter serializer) {
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        appendText(sb, (boolean) value ? "True" : "False");
    }

}
