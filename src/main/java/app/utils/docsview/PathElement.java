package app.utils.docsview;

import java.util.Objects;
import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One level of a {@link ViewLevelPath}: the field name and, when known, its type.
 */
public class PathElement {
	final String name;
	/**
	 * type may be null, and equals and hashCode treat null as its own value.
	 */
	final FieldType type;

	public PathElement(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the level takes the type of its root.
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * Empty when the level takes the type of its root.
	 */
	public Optional<FieldType> getFieldType() {
		return Optional.ofNullable(type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PathElement)) {
			return false;
		}
		PathElement other = (PathElement) obj;
		// An element with a type and one without are not equal, even when their names match.
		return Objects.equals(name, other.name) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		// Only the name is shown; the type is left out.
		return name;
	}
}
