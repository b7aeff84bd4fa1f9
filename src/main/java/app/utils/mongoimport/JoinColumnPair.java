package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One join condition: a column of the parent dataset equal to a column of the child dataset.
 */
public class JoinColumnPair {
	private final String parentColumn;
	private final String childColumn;

	public JoinColumnPair(String parentColumn, String childColumn) {
		this.parentColumn = parentColumn;
		this.childColumn = childColumn;
	}

	public String getParentColumn() {
		return parentColumn;
	}

	public String getChildColumn() {
		return childColumn;
	}

	Map toMap() {
		// These keys must match the ones fromMap reads.
		final Map ht = new HashMap<>();
		ht.put("parentColumn", parentColumn);
		ht.put("childColumn", childColumn);
		return ht;
	}

	static JoinColumnPair fromMap(Map ht) {
		// Missing entries give null columns; equals and hashCode accept nulls.
		return new JoinColumnPair((String) ht.get("parentColumn"), (String) ht.get("childColumn"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Order matters: (a, b) does not equal (b, a), since parent and child are compared
		// separately.
		JoinColumnPair that = (JoinColumnPair) o;
		return new EqualsBuilder()
				.append(parentColumn, that.parentColumn)
				.append(childColumn, that.childColumn)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires odd seeds; the appended fields must stay the ones equals
		// compares.
		return new HashCodeBuilder(17, 37)
				.append(parentColumn)
				.append(childColumn)
				.toHashCode();
	}
}
