package t3.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.Arrays;

import app.utils.ArrayUtils2;
import app.utils.settings.AppProperties;

public class UuidBytes {

    public static void swapCsUuidBytes(byte[] csUuidBytes) {

        // Reverse the leading int and the two following shorts
        ArrayUtils2.reverseInPlace(csUuidBytes, 0, 4);
        ArrayUtils2.reverseInPlace(csUuidBytes, 4, 2);
        ArrayUtils2.reverseInPlace(csUuidBytes, 6, 2);

    }

    public static void swapJavaUuidBytes(byte[] javaUuidBytes) {

        // Reverse each 8-byte half
        ArrayUtils2.reverseInPlace(javaUuidBytes, 0, 8);
        ArrayUtils2.reverseInPlace(javaUuidBytes, 8, 8);

    }

    public static void keepBytes(byte[] javaUuidBytes) {

    }

    /**
     * Returns a copy of the UUID's byte array, reordered for the configured
     * UUID encoding.
     *
     * @param bytes 16 UUID bytes
     * @return UUID bytes matching configured encoding
     */
    public static byte[] convertForRepresentation(byte[] bytes) {
        // Only 16-byte input is accepted; any other length throws before the copy, so the caller's
        // array is never reordered in place.
        if (bytes.length != 16) {
            throw new IllegalArgumentException("bytes.length != 16");
        }
        byte[] convertedBytes = Arrays.copyOf(bytes, bytes.length);

        switch (AppProperties.getInstance().getEncodingUuid()) {
        case CSUUID:
            // Reverses bytes 0-3, 4-5 and 6-7 and leaves bytes 8-15 as they are, e.g. 00 01 02 03
            // 04 05 06 07 becomes 03 02 01 00 05 04 07 06.
            swapCsUuidBytes(convertedBytes);
            break;
        case JUUID:
            // Reverses bytes 0-7 and 8-15 separately, e.g. bytes 00..07 become 07..00.
            swapJavaUuidBytes(convertedBytes);
            break;
        default:
            // bytes stay the same
            break;
        }

        return convertedBytes;
    }

    /**
     * Formats the bytes as a hex UUID string in 8-4-4-4-12 groups.
     *
     * @param javaUuidBytes UUID bytes
     * @return String with UUID
     */
    public static String formatUuid(byte[] javaUuidBytes) {
        // substring(20) takes the rest, so 16 bytes (32 hex characters) give 8-4-4-4-12; fewer
        // than 10 bytes throw on a substring.
        String s = BaseEncoding.base16().encode(javaUuidBytes);
        return String.format("%s-%s-%s-%s-%s", s.substring(0, 8), s.substring(8, 12), s.substring(12, 16),
                s.substring(16, 20), s.substring(20));
    }
}
