/*
 * Writes a BSON Binary as a new Binary((byte) subtype, new byte[] { ... }) call, with the subtype
 * in hex and each data byte in decimal, and registers the Binary import.
 */
package t3.utils.codegen.java;

import java.io.StringWriter;

import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinarySerializer extends AbstractValueWriter
{
    final ValueWriterRegistry translator;

    BinarySerializer(ValueWriterRegistry translator) {
        super();
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode) {
        Binary data = (Binary) value;
        translator.addImport("org.bson.types.Binary");

        StringWriter sw = new StringWriter();

        byte[] bytes = data.getData();
        // The padding spaces are added only when there is data, so empty data gives {} and two
        // bytes give { 1, -2 }.
        if (bytes.length > 0) {
            sw.write(" ");
        }
        
        for (int i = 0; i < bytes.length; ++i) {
            if (i > 0) {
                sw.write(", ");
            }
            // Byte.toString gives signed values from -128 to 127, which are all valid byte array
            // elements without a cast.
            sw.write(Byte.toString(bytes[i]));
        }
        if (bytes.length > 0) {
            sw.write(" ");
        }
        
        appendText(buf, "new Binary((byte) " + TextUtils2.formatHexByte(data.getType()) + ", new byte[] {"
                + sw.toString() + "})");
    }
}
