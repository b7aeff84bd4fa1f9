/*
 * Serializes binary values as one double-quoted string. A Binary supplies its own data and
 * subtype, a plain byte[] counts as subtype 0, and the output mode matters only in the Base64
 * branch.
 */
package t3.utils.extjson.writers;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.uuid.HexUuidCodec;
import t3.utils.uuid.UndashedHexUuidCodec;

/*
 Writes binary data as a quoted string: subtypes 3, 4 and 5 through their codecs
 in lower case, any other data as Base64.
 */
class QuotedBinaryWriter extends AbstractValueWriter {

    private final String quote = "\"";

        @Override
        public void write(Object object, StringBuilder out, OutputMode outputMode) {
            // For any other object type both keep their defaults, so it falls through to the
            // Base64 branch with null bytes and prints just "".
            byte[] bytes = null;
            byte subType = 0;

            if (object instanceof Binary) {
                Binary binary = (Binary) object;
                bytes = binary.getData();
                subType = binary.getType();
            } else if (object instanceof byte[]) {
                bytes = (byte[])object;
                subType = 0;
            }

            // UndashedHexUuidCodec is for subtypes 3 and 4 only; subtype 5 below uses HexUuidCodec.
            if (subType == 0x04 || subType == 0x03) {
                UndashedHexUuidCodec uuidCodec = new UndashedHexUuidCodec();
                String uuid = uuidCodec.encode2(bytes);
                // Lowercasing gives lower-case hex whatever case the codec returns.
                uuid = uuid.toLowerCase();
                appendText(out, quote + uuid + quote);
            }
            else if (subType == 0x05) {

                HexUuidCodec codec = new HexUuidCodec();
                appendText(out, quote + codec.encode2(bytes).toLowerCase() + quote);

            } else {

                appendText(out, quote);

                if (null != bytes) {
                    if (outputMode == OutputMode.CUT_OFF_BINARY_BLOBS) {
                        // Only CUT_OFF_BINARY_BLOBS uses the preview helper, with a limit of 24;
                        // every other mode encodes all bytes with Guava's standard padded Base64.
                        String textContent = TextUtils2.base64Preview(bytes, 24);
                        appendText(out, textContent);
                    } else {
                        String textContent = BaseEncoding.base64().encode(bytes);
                        appendText(out, textContent);
                    }
                }

                appendText(out, quote);
            }
        }
}
