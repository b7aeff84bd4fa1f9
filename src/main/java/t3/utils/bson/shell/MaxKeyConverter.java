package t3.utils.bson.shell;

import app.utils.OutputMode;

import t3.utils.extjson.writers.AbstractValueWriter;

/**
 * MaxKey carries no data, so every value writes the same constructor call.
 */
class MaxKeyConverter extends AbstractValueWriter {
    final JavaSourceWriter writer;

    MaxKeyConverter(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        // The import is added on every write, so any program that uses a MaxKey gets it.
        writer.addImport("org.bson.types.MaxKey");
        appendText(out, "new MaxKey()");
    }
}
