/*
 * Writes a BSON Binary or a raw byte array as shell-style text: subtype 4 becomes UUID("..."),
 * subtype 5 becomes MD5("..."), and any other subtype, or a UUID or MD5 whose formatting throws,
 * falls back to Binary(Buffer.from("<hex>", "hex"), <subtype>).
 */
package t3.utils.extjson.writers;

import org.apache.commons.codec.binary.Hex;
import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.uuid.UndashedHexUuidCodec;
import t3.utils.uuid.UuidBytes;

class BinarySerializer extends AbstractValueWriter {

    @Override
    public void write(Object object, StringBuilder out, OutputMode mode) {

        byte[] hexed = null;
        // A byte[] keeps subtype 0 and so always takes the Binary(...) form; an object of any
        // other class leaves the data null and writes empty hex.
        byte type = 0;

        if (object instanceof Binary) {
            Binary binary = (Binary) object;
            hexed = binary.getData();
            type = binary.getType();

        } else if (object instanceof byte[]) {
            hexed = (byte[]) object;
            type = 0;
        }

        boolean writeDefault = true;

        if (type == 4) {
            // The full text is built before appendText runs, so a formatter that throws leaves out
            // unchanged and the fallback writes the generic form.
            try {
                appendText(out, "UUID(\"" + UuidBytes.formatUuid(hexed).toLowerCase() + "\")");
                writeDefault = false;
            } catch (Exception e) {
                writeDefault = true;
            }

        } else if (type == 5) {
            try {
                appendText(out, "MD5(\"" + new UndashedHexUuidCodec().encode2(hexed).toLowerCase() + "\")");
                writeDefault = false;
            } catch (Exception e) {
                writeDefault = true;

            }
        }

        if (writeDefault) {
            appendText(out, "Binary(Buffer.from(\"");

            if (null != hexed) {
                if (mode==OutputMode.CUT_OFF_BINARY_BLOBS) {
                    appendText(out, TextUtils2.hexPreview(hexed, 24));

                } else {
                    appendText(out, Hex.encodeHexString(hexed));
                }
            }

            appendText(out, "\", \"hex\"), ");
            // Masking makes the subtype unsigned: a byte of -128 (0x80) prints as 128.
            appendText(out, String.valueOf(0xFF & type));
            appendText(out, ")");

        }

    }
}
