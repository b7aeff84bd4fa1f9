package t3.utils.uuid;

/**
 * Hex UUID codec that transforms the bytes before encoding and after decoding.
 */
public class TransformingUuidCodec extends HexUuidCodec {
	@Override
	public byte[] decode2( final String data ) {
		// The bytes are transformed only after hex decoding and the length check.
		return UuidBytes.convertForRepresentation(super.decode2(data));
	}

	@Override
	public String encode2( final byte[] bytes) {
		return super.encode2(bytes == null ? null : UuidBytes.convertForRepresentation(bytes));
	}
}
