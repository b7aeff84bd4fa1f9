/*
 * Holds a custom column's name and its optional field type, and identifies the descriptor by its
 * name alone.
 */
package app.utils.docsview.tableview;

import app.utils.document.FieldType;

public class ColumnDescriptor {
	private String name;
	private FieldType type;
	
	public ColumnDescriptor(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Leaves the type null.
	 */
	public ColumnDescriptor(String name) {
		this(name, null);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public FieldType getType() {
		return type;
	}
	
	public void setType(FieldType value) {
		type = value;
	}
	
	/**
	 * Two descriptors are equal when their names match, or when both names are null, whatever
	 * their types are, so a set keeps one descriptor per name.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		ColumnDescriptor that = (ColumnDescriptor) object;
		return name != null ? name.equals(that.name) : that.name == null;
	}

	/**
	 * Hashes only the name, to stay consistent with equals; a null name hashes to 0.
	 */
	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}
}
