package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A placeholder dataset that has a name but no data yet; it cannot be read until it is replaced
 * by a table or a query.
 */
public class UnnamedSource extends Dataset {

	public UnnamedSource(String name) {
		super(name);
	}

	@Override
	Map toMap() {
		final Map ht = new HashMap<>();
		// Only the type and the name are written, so fromMap6 rebuilds a source equal to this one.
		ht.put(TYPE_KEY, NO_DATA_TYPE);
		ht.put("name", getName());
		return ht;
	}

	static UnnamedSource fromMap6(Map ht) {
		return new UnnamedSource((String) ht.get("name"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Equality is by exact class and name alone, and hashCode uses the same name. An instance
		// of a subclass never equals an UnnamedSource.
		if (o == null || getClass() != o.getClass()) return false;
		return new EqualsBuilder().append(getName(), ((UnnamedSource) o).getName()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getName()).toHashCode();
	}
}
