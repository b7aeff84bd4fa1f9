/*
 * Writes a Date as an expression that parses its formatted text back with SimpleDateFormat. It
 * also registers the imports and the checked exception that the generated code needs.
 */
package t3.utils.codegen.java;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateSerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    DateSerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        Date date = (Date) value;
        translator.addImport("java.text.SimpleDateFormat");
        translator.addImport("java.text.ParseException");
        // parse throws the checked ParseException, and addThrows records it so the generated main
        // method can declare it. The pattern literal below must match the pattern of dateFormat,
        // or the formatted text will not parse back.
        translator.addThrows("ParseException");
        appendText(buf, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse("
                + translator.quoteString(ValueWriterRegistry.dateFormat.format(date)) + ")");
    }
}
