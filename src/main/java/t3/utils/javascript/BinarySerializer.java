/*
 * Renders a BSON Binary as a Node.js expression `new Binary(new Buffer([...]),
 * Binary.SUBTYPE_...)` and records the Binary import on the shared JsWriter. Each byte becomes a
 * two-digit hex literal, and the subtype byte is mapped to a named driver constant.
 */
package t3.utils.javascript;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinarySerializer extends AbstractValueWriter {

    final JsWriter writer;

    BinarySerializer(JsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        Binary bv = (Binary) value;
        String type;

        writer.addImport("Binary");
        final StringWriter hexWriter = new StringWriter();
        byte[] data = bv.getData();
        // A non-empty list gets a space on each side: bytes 1 and 255 give " 0x01, 0xff ", since
        // %02x on a Byte adds 256 to negative values. An empty array gives "[]".
        if (data.length > 0) {
            hexWriter.write(" ");
        }
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                hexWriter.write(", ");
            }
            hexWriter.write(String.format("0x%02x", data[i]));
        }
        if (data.length > 0) {
            hexWriter.write(" ");
        }
        byte bt = bv.getType();

        if (bt == BsonBinarySubType.BINARY.getValue()) {
            type = "SUBTYPE_DEFAULT";
        } else if (bt == BsonBinarySubType.FUNCTION.getValue()) {
            type = "SUBTYPE_FUNCTION";
        } else if (bt == BsonBinarySubType.OLD_BINARY.getValue()) {
            type = "SUBTYPE_BYTE_ARRAY";
        } else if (bt == BsonBinarySubType.UUID_LEGACY.getValue()) {
            type = "SUBTYPE_UUID_OLD";
        } else if (bt == BsonBinarySubType.UUID_STANDARD.getValue()) {
            type = "SUBTYPE_UUID";
        } else if (bt == BsonBinarySubType.MD5.getValue()) {
            type = "SUBTYPE_MD5";
        } else if (bt == BsonBinarySubType.USER_DEFINED.getValue()) {
            type = "SUBTYPE_USER_DEFINED";
        } else {
            type = "SUBTYPE_USER_DEFINED";
            writer.queueLine(" // " + TextUtils2.formatHexByte(bt));
        }

        appendText(builder, "new Binary(new Buffer([" + hexWriter.toString() + "]), Binary." + type + ")");
    }
}
