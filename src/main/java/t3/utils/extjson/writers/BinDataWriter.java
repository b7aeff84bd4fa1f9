/*
 * Writes a BSON Binary or a raw byte array in shell form. Subtype 4 becomes UUID("..."). Subtype 3
 * is prefixed with the configured UUID encoding's short type name. Any other subtype, and any UUID
 * whose formatting throws, is written as BinData(subtype, "base64"). Byte arrays count as subtype
 * 0.
 */
package t3.utils.extjson.writers;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.uuid.UuidBytes;
import app.utils.settings.AppProperties;

class BinDataWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        // These stay null and 0 for any other value type, which then prints as BinData(0, "").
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

        // Cleared only when a UUID form was fully written; otherwise the raw BinData form follows.
        boolean printRawData = true;

        if (kind == 4) {
        	// UUID
            try {
                // The text is built completely before appendText runs, so a throw from formatUuid
                // leaves the buffer unchanged.
                appendText(buffer, "UUID(\"" + UuidBytes.formatUuid(blob).toLowerCase() + "\")");
                printRawData = false;
            } catch (Throwable th) {
                // Ignore
            }
        }

        if (kind == 3) {
        	// legacy UUID
            try {
                // The bytes are rearranged by convertForRepresentation before formatting, and the
                // prefix comes from the application's UUID encoding setting.
                byte[] cuuidBytes = UuidBytes.convertForRepresentation(blob);
                appendText(buffer, AppProperties.getInstance().getEncodingUuid().toShortTypeString() + "(\"" + UuidBytes.formatUuid(cuuidBytes) + "\")");
                printRawData = false;
            } catch (Throwable th) {
                // Ignore
            }
        }

        if (printRawData) {
        	//print raw bindata
	        appendText(buffer, "BinData(");
	        // Masking with 0xFF prints the subtype unsigned, so a stored byte of -128 appears as
	        // 128.
	        appendText(buffer, String.valueOf(kind & 0xFF));
	        appendText(buffer, ", \"");
	
	        if (null != blob) {
	        	if (outputMode == OutputMode.CUT_OFF_BINARY_BLOBS) {
	        		// In CUT_OFF_BINARY_BLOBS mode a shortened preview from base64Preview replaces
	        		// the full encoding.
	        		appendText(buffer, TextUtils2.base64Preview(blob, 24));
	        	} else {
	            	appendText(buffer, BaseEncoding.base64().encode(blob));
	            }
	        }
	
	        appendText(buffer, "\"");
	        appendText(buffer, ")");
        }
    }
}
