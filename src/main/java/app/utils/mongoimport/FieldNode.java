package app.utils.mongoimport;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A document field whose value is read from one column of a dataset and converted to the given
 * type.
 */
public final class FieldNode extends TreeNode {

	private final ColumnRef column;
	private final FieldType type;

	public FieldNode(ColumnRef column, FieldType type) {
		this.column = column;
		this.type = type;
	}

	public ColumnRef getColumn() {
		return column;
	}

	public FieldType getType() {
		return type;
	}

	@Override
	protected void toMap(Map ht) {
		// Stored by enum name, so renaming a FieldType constant stops saved maps from loading.
		ht.put("column", column.toMap());
		ht.put("type", type.name());
	}

	static FieldNode fromMap1(Map ht) {
		// FieldType.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException when the type entry is missing.
		return new FieldNode(ColumnRef.fromMap((Map) ht.get("column")), FieldType.valueOf((String) ht.get("type")));
	}
}
