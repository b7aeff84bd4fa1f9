package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A dataset whose rows are the result of a SQL query written by the user.
 */
public class CustomQueryDataset extends Dataset {
	private String query;

	public CustomQueryDataset(String name, String query) {
		super(name);
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	Map toMap() {
		final Map ht = new HashMap<>();
		// The type entry marks the map as a custom SQL dataset when it is read back.
		ht.put(TYPE_KEY, CUSTOM_SQL_TYPE);
		ht.put("name", getName());
		ht.put("query", query);
		return ht;
	}

	static CustomQueryDataset fromMap7(Map ht) {
		// The type entry is not checked here; missing name or query entries give null fields.
		return new CustomQueryDataset((String) ht.get("name"), (String) ht.get("query"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CustomQueryDataset that = (CustomQueryDataset) o;
		return new EqualsBuilder()
				.append(getName(), that.getName())
				.append(query, that.query)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(getName())
				.append(query)
				.toHashCode();
	}
}
