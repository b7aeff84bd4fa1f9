package t3.utils.bson.shell;

import app.utils.OutputMode;
import org.bson.types.Binary;

import t3.utils.extjson.writers.AbstractValueWriter;

/**
 * Writes binary data as new Binary(subtype, new byte[] { ... }).
 */
class BinaryConverter extends AbstractValueWriter {
    final JavaSourceWriter writer;

    BinaryConverter(JavaSourceWriter writer) {
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        Binary value = (Binary) val;
        writer.addImport("org.bson.types.Binary");
        StringBuilder bytes = new StringBuilder();
        byte[] data = value.getData();
        for (int i = 0; i < data.length; i++) {
            // Bytes print as signed values, e.g. { 1, -1 }, which fit a byte[] initializer without
            // casts.
            bytes.append(i > 0 ? ", " : " ").append(data[i]);
        }
        // Closing space only after some bytes, so empty data writes new byte[] {}.
        if (data.length > 0) {
            bytes.append(' ');
        }
        // The cast turns the printed subtype number, an int literal, into the byte the constructor
        // takes.
        appendText(out, "new Binary((byte) " + value.getType() + ", new byte[] {" + bytes + "})");
    }
}
