package app.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Weigher;

/**
 * Weigher for {@code String} key/value pairs.
 *
 * @see com.google.common.cache.Weigher
 */
class StringPairWeigher implements Weigher
{
	/**
	 * Gets an estimated weight of the provided {@code String} key and value.
	 * <p>Warning: This is not precise counting.
	 *
	 * @param key   The key object.
	 * @param value The value object.
	 *
	 * @return The combined length of key and value, a {@code null} counting as empty.
	 */
	public int weightOf( final String key, final String value )
	{
		// Adds character counts, not bytes, so "ab" with a null value weighs 2; a pair of long
		// strings could overflow int.
		return Strings.nullToEmpty( key ).length() + Strings.nullToEmpty( value ).length();
	}

	/**
	 * Calculates and returns the weight of the key/value pair.
	 *
	 * @param key   The key to weigh.
	 * @param value The value of the key.
	 *
	 * @return The weight of the key value pair.
	 *
	 * @see Weigher
	 */
	@Override
	public int weigh( final Object key, final Object value )
	{
		// Casts both objects, so any non-String key or value throws ClassCastException here
		// instead of being weighed.
		return weightOf( ( String ) key, ( String ) value );
	}
}
