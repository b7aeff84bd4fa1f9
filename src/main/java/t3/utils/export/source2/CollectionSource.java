/*
 * Base for export sources bound to one database and one collection of a connection. It holds both
 * names and adds them to toMap, equality and the labels, which read connection > database >
 * collection. When the connection lookup returns null, the labels and status fall back to fixed
 * text. Subclasses supply the query, the type key and enumeration.
 */
package t3.utils.export.source2;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

public abstract class CollectionSource extends ConnectionTreeSource implements QueryExportSource {

	//---------------------------------------------------------------------
	// Fields
	//---------------------------------------------------------------------

	protected String databaseName;
	/**
	 * Protected so that subclasses such as AggregationQuerySource read both names directly.
	 */
	protected String collectionName;

	//---------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------

	public CollectionSource(UUID connectionUuid, String databaseName, String collectionName) {
		super(connectionUuid);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	//---------------------------------------------------------------------
	// Overridden methods
	//---------------------------------------------------------------------
	@Override
	public Map toMap() {
		// Adds the two names to the parent's map; subclasses put the "type" key on top.
		Map map = super.toMap();
		map.put("databaseName", databaseName);
		map.put("collectionName", collectionName);
		return map;
	}

	@Override
	public boolean isFolderExport() {
		return true;
	}

	// one collection gives one document source
	@Override
	public boolean isLeaf() {
		return true;
	}

	private String getConnectionLabel() {
		String name;
		// A null from getConnection gives fixed text instead of a NullPointerException.
		if (getConnection() == null) {
			name = "Connection no longer exists";
		} else {
			name = getConnection().getName();
		}
		return name;
	}

	@Override
	public String getTreeLabel() {
		return getConnectionLabel() + " > "
				+ databaseName + " > "
				+ collectionName;
	}
	
	@Override
	public StyledString getStyledLabel() {
		// Has the same three parts as getTreeLabel, but the database and collection parts come
		// from the styled-label helpers.
		return new StyledString(getConnectionLabel())
				.append(" > ").append(getPrimaryStyledLabel())
				.append(" > ").append(getSecondaryStyledLabel());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means only sources of the same concrete subclass can be equal.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CollectionSource that = (CollectionSource) o;
		return Objects.equals(databaseName, that.databaseName) &&
				Objects.equals(collectionName, that.collectionName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), databaseName, collectionName);
	}

	@Override
	public String toString() {
		return "SerializableSingleExportSource{" +
				"databaseName='" + databaseName + '\'' +
				", collectionName='" + collectionName + '\'' +
				"} " + super.toString();
	}

	//---------------------------------------------------------------------
	// Implemented methods
	//---------------------------------------------------------------------

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	@Override
	public String getConnectionStatus() {
		String status;
		// Uses different fallback text than getConnectionLabel for the same null case.
		if (getConnection() == null) {
			status = "Not Connected";
		} else {
			status = getConnection().getName();
		}
		return status;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	@Override
	public String getPrimaryName() {
		return databaseName;
	}

	@Override
	public String getSecondaryName() {
		return collectionName;
	}

	@Override
	public String getHostLabel() {
		return formatPrimaryElement(getConnection());
	}

	@Override
	public String getHostDescription() {
		return formatSecondaryElement(getConnection());
	}

	@Override
	public String getSuffix() {
		return null;
	}

}
