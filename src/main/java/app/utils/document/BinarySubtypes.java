/*
 * Names the BSON binary subtype bytes 0 to 5 and turns any subtype byte into a short name or a
 * longer description for display. getSubtype reads the subtype from a field's Binary value. For
 * the legacy UUID subtype (3), both the name and the description come from the UUID encoding set
 * in AppProperties, so they follow that setting.
 */
package app.utils.document;

import org.bson.types.Binary;

import app.utils.settings.AppProperties;
import t3.utils.ad.enums.UuidEncoding;

public class BinarySubtypes {

    static final public byte BINARY = 0;
    static final public byte FUNCTION = 1;
    static final public byte BINARY_LEGACY = 2;
    static final public byte UUID_LEGACY = 3;
    static final public byte UUID = 4;
    static final public byte MD5 = 5;

    /**
     * Holds the six named subtypes in numeric order.
     */
    public static byte[] ALL_SUBTYPES = new byte[]{ BINARY, FUNCTION, BINARY_LEGACY, UUID_LEGACY, UUID, MD5 };

    static public String getSubtypeName(byte type) {
        switch (type) {
            case BINARY:            return "Binary";
            case FUNCTION:          return "Function";
            case BINARY_LEGACY:     return "LBinary";
            // The short name is whatever the configured UuidEncoding gives from toShortString.
            case UUID_LEGACY:       return AppProperties.getInstance().getEncodingUuid().toShortString();
            case UUID:              return "UUID";
            case MD5:               return "MD5";
            default:
                // Java bytes are signed, so masking with 0xFF gives 0 to 255. For example, byte
                // -128 becomes 0x80 and prints "User 0x80", while 6 prints "Unknown 0x06".
                int _type = type & 0xFF;
                if ( _type >= 0x80 ) {
                    return String.format("User 0x%02X", _type);
                }
                else {
                    return String.format("Unknown 0x%02X", _type);
                }
        }
    }

    static public String getSubtypeDescription(byte type) {
        switch (type) {
            case BINARY:            return "Binary - Default (0x00)";
            case FUNCTION:          return "Function (0x01)";
            case BINARY_LEGACY:     return "Binary - Legacy (0x02)";
            case UUID_LEGACY:
                final UuidEncoding encoding = AppProperties.getInstance().getEncodingUuid();
                switch (encoding) {
                    case CSUUID:    return "UUID - Legacy Encoding (0x03) for .NET";
                    case JUUID:     return "UUID - Legacy Encoding (0x03) for Java";
                    case PYUUID:    return "UUID - Legacy Encoding (0x03) for Python";
                    default:        return "UUID - Legacy Encoding (0x03)";
                }
            case UUID:              return "UUID (0x04)";
            case MD5:               return "MD5 (0x05)";
            // -128 is the byte value 0x80, the first user-defined subtype. It gets a range
            // description, while higher values fall to the per-value text below.
            case -128:              return "User defined (any above 0x80)";
            default:
                int type2 = type & 0xFF;
                if (type2 >= 0x80) {
                    return String.format("User defined (0x%02X)", type2);
                }
                else {
                    return String.format("Unknown (0x%02X)", type2);
                }
        }
    }

    /**
     * Returns BINARY (0) both for fields that are not binary and for binary fields whose value is
     * not a Binary instance. A result of 0 therefore doesn't prove the value has subtype 0.
     */
    static public byte getSubtype(DocumentField field) {
        if (field.getType() == FieldType.BINARY) {
            byte binaryType = BINARY;
            Object value = field.getValue();
            if (value instanceof Binary) {
                binaryType = ((Binary) value).getType();
            }
            return binaryType;
        }
        return BINARY;
    }
}
