package t3.utils.bson.shell;

import app.utils.OutputMode;
import org.bson.types.Code;

import t3.utils.extjson.writers.AbstractValueWriter;

/**
 * Writes a Code value as new Code("...") with the source as a Java string literal.
 */
class CodeConverter extends AbstractValueWriter {
    final JavaSourceWriter writer;

    CodeConverter(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        writer.addImport("org.bson.types.Code");
        // quote turns the source into a Java string literal, so the generated call gets a single
        // string argument.
        appendText(out, "new Code(" + writer.quote(((Code) val).getCode()) + ")");
    }
}
