package t3.eldanex.gui.migration;

import java.util.Objects;

/**
 * A name with a value, e.g. a database (name) and one of its collections (value).
 */
public class NameValuePair {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Either part may be null; Objects.equals counts two nulls as equal, and hashCode agrees
		// with it.
		return o instanceof NameValuePair && Objects.equals(name, ((NameValuePair) o).name)
				&& Objects.equals(value, ((NameValuePair) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		// A null part prints as "null", e.g. name db with no value gives "db.null".
		return name + "." + value;
	}
}
