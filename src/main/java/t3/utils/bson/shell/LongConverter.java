package t3.utils.bson.shell;

import app.utils.OutputMode;

import t3.utils.extjson.writers.AbstractValueWriter;

/**
 * Writes a Long as a long literal.
 */
class LongConverter extends AbstractValueWriter {
    final JavaSourceWriter writer;

    LongConverter(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        // The L suffix keeps the literal a long, so values past the int range compile, e.g.
        // 5000000000L.
        appendText(out, ((Long) val).toString() + "L");
    }
}
