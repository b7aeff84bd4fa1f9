/*
 * Writes a Date as Java code that parses its formatted text back with the shared
 * JavaSourceWriter.dateFormat pattern. It also records ParseException so the generated method can
 * declare it.
 */
package t3.utils.bson.shell;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateSerializer extends AbstractValueWriter {
    final JavaSourceWriter writer;

    DateSerializer(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Date date = (Date) val;
        writer.addImport("java.text.SimpleDateFormat");
        writer.addImport("java.text.ParseException");
        writer.addSimpleName("ParseException");
        // One formatter supplies both the emitted pattern and the date text, so the generated
        // parse reads back exactly what was written here.
        appendText(out, "new SimpleDateFormat(\"" + JavaSourceWriter.dateFormat.toPattern() + "\").parse(" + writer.quote(JavaSourceWriter.dateFormat.format(date)) + ")");
    }
}
