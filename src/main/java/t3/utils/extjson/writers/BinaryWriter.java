/*
 * Writes a Binary or a byte array as extended JSON { "$binary" : "...", "$type" : "hh" }. The data
 * is standard base64 and the subtype is two hex digits; byte arrays use subtype 0.
 */
package t3.utils.extjson.writers;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.OutputMode;

class BinaryWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        byte[] blob = null;
        byte kind = 0;
        if (value instanceof Binary) {
            Binary binvalue = (Binary) value;
            blob = binvalue.getData();
            kind = binvalue.getType();
        } else if (value instanceof byte[]) {
            blob = (byte[]) value;
            kind = 0;
        }

        appendText(buffer, "{ \"$binary\" : \"");

        if (null != blob) {
            appendText(buffer, BaseEncoding.base64().encode(blob));
        }

        appendText(buffer, "\", \"$type\" : \"");
        // Pads the hex to two digits. Subtype 4 gives "0x 4", then "0x04", then "04"; subtype 0x80
        // stays "80".
        appendText(buffer, String.format("0x%2s", Integer.toHexString(kind & 0xFF)).replace(' ', '0').substring(2));
        appendText(buffer, "\" }");
    }
}
