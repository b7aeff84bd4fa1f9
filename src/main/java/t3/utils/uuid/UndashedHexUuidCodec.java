/*
 * Parses and produces UUIDs as 32 uppercase hex characters without dashes, using Guava's base16
 * encoding.
 */
package t3.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

/**
 * Codec for UUIDs written as 32 hex characters.
 *
 */
public class UndashedHexUuidCodec extends UuidCodec {

    @Override
    public byte[] decode2(String data) {
        // Uppercasing and then stripping every non-hex character lets dashed or braced input
        // through: a 36-character dashed UUID leaves 32 hex digits.
        data = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
        if (data.length() != 32) {
            throw new IllegalArgumentException("data");
        }

        return BaseEncoding.base16().decode(data);
    }

    @Override
    public String randomUuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    @Override
    public String describeInvalidInput(String data) {
        data = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
        return String.format("Expected 32 valid characters, detected %d.", data.length());
    }

    @Override
    public String encode2(byte[] source) {
        // A null array yields an empty string instead of an exception.
        if (source == null) {
            return "";
        }
        return BaseEncoding.base16().encode(source);
    }

}
