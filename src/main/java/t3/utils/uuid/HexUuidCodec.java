/*
 * Decoding strips non-hex characters and requires exactly 32 remaining digits, while encoding
 * groups the hex output with dashes once it is long enough.
 */
package t3.utils.uuid;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

/**
 * Converts a UUID string to its bytes via hex decoding, and bytes back to a dashed upper case hex string.
 */
public class HexUuidCodec extends UuidCodec {

	@Override
	public byte[] decode2( final String data ) {
		// Upper-casing first keeps lower case digits through the filter, while dashes, braces and
		// any other characters are dropped.
		final String adjusted = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
		if (adjusted.length() != 32) throw new IllegalArgumentException("data");
		return BaseEncoding.base16().decode( adjusted);
	}

	@Override
	public String describeInvalidInput( final String data ) {
		final String hexOnly = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
		return String.format("Expected 32 valid characters, detected %d.", hexOnly.length());
	}

	@Override
	public String randomUuid() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	@Override
	public String encode2( final byte[] bytes ) {
		if (null == bytes) return "";
		final String decoded = BaseEncoding.base16().encode( bytes);
		// Ten bytes or fewer give at most 20 hex characters and are returned ungrouped; 16 bytes
		// give 32 characters split 8-4-4-4-12.
		if (decoded.length() <= 20) return decoded;
		return String.format("%s-%s-%s-%s-%s",
			decoded.substring(0,8),
			decoded.substring(8,12),
			decoded.substring(12,16),
			decoded.substring(16,20),
			decoded.substring(20)
		);
	}
}
