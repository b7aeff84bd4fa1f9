package t3.utils.gui.eula;

import java.util.Objects;

/**
 * Unit struct that holds a code and value of the EULA hash.
 */
public class Fingerprint {
	private final String value;

	/**
	 * A null value is allowed and reported by hasValue().
	 */
	public Fingerprint(String value) {
		this.value = value;
	}

	public boolean hasValue() {
		return value != null;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Key and value are the same string.
	 */
	public String getKey() {
		return value;
	}

	@Override
	public String toString() {
		// Prints "null" instead of throwing when no value is set.
		return Objects.toString(value);
	}

}
