package t3.utils.uuid;

/**
 * This class defines the behavior required to convert bytes to a UUID formatted string and the reverse.
 */
public abstract class UuidCodec {

	/**
	 * The input is a UUID formatted string and the result is its bytes, the reverse of encode2.
	 */
	public abstract byte[] decode2( final String data );

	/**
	 * Describes why the UUID formatted text is invalid.
	 * @param data a value for which the format is unintelligible
	 * @return a single sentence describing the formatting problem
	 */
	public abstract String describeInvalidInput( final String data );

	/**
	 * The input is bytes and the result is UUID formatted text.
	 */
	public abstract String encode2( final byte[] bytes );

	public abstract String randomUuid();

}
