/*
 * Renders a BSON Binary as a Binary(bytes(bytearray([...])), SUBTYPE) expression, registers the
 * bson.binary import with the formatter, and maps the subtype byte to a constant name.
 */
package t3.utils.shell;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinarySerializer extends AbstractValueWriter
{
    final PythonValueFormatter serializer;
    
    BinarySerializer(PythonValueFormatter serializer) {
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        final Binary b = (Binary)value;
        serializer.addImport("bson.binary.*");
        final StringWriter binSubType = new StringWriter();
        byte[] data = b.getData();
        // Padding spaces appear only around a non-empty byte list, so empty data yields "[]" while
        // data {1, -1} yields "[ 0x01, 0xff ]".
        if (data.length > 0) { 
            binSubType.write(" ");
        }
        for(int i=0; i < data.length; i++) {
            if (i > 0) {
                binSubType.write(", ");
            }
            // Masking with 0xff turns signed Java bytes into 0 to 255, so -1 prints as 0xff rather
            // than as a negative number.
            binSubType.write(String.format("0x%02x", (int) data[i]&0xff));
        }
        if (data.length > 0) { 
            binSubType.write(" ");
        }
        String typeName;
        byte type = b.getType();
        if (type == BsonBinarySubType.BINARY.getValue())
            typeName = "BINARY_SUBTYPE";
        else
        if (type == BsonBinarySubType.FUNCTION.getValue())
            typeName = "FUNCTION_SUBTYPE";
        else
        if (type == BsonBinarySubType.OLD_BINARY.getValue())
            typeName = "OLD_BINARY_SUBTYPE";
        else
        if (type == BsonBinarySubType.UUID_LEGACY.getValue())
            typeName = "OLD_UUID_SUBTYPE";
        else
        if (type == BsonBinarySubType.UUID_STANDARD.getValue())
            typeName = "UUID_SUBTYPE";
        else
        if (type == BsonBinarySubType.MD5.getValue())
            typeName = "MD5_SUBTYPE";
        else
        if (type == BsonBinarySubType.USER_DEFINED.getValue()) {
            typeName = "USER_DEFINED_SUBTYPE";
        } else {
            // A subtype with no named constant falls back to USER_DEFINED_SUBTYPE, and the actual
            // byte is kept by queueing a trailing comment line through the formatter.
            typeName = "USER_DEFINED_SUBTYPE";
            serializer.queueLine(" # " + TextUtils2.formatHexByte(type));
        }
        
        appendText(sb,"Binary(" + "bytes(bytearray([" + binSubType.toString() + "]))" + ", " + typeName + ")");
    }
}
