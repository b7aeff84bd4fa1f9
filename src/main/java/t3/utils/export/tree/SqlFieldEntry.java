package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.export.SqlColumnMapping;
import t3.eldanex.gui.reschema.CheckState;
import t3.veltavio.tosql.SqlType;

/**
 * A field of the SQL column tree with the table column it maps to. Saved as a flat list of dotted
 * paths under the type "SQLFieldTreeEntry".
 */
public class SqlFieldEntry extends ColumnDef {
	private String fieldName;
	private final DocumentField node;
	private SqlColumnMapping mapping;
	// name of the field's most frequent type
	private String topType;

	public SqlFieldEntry(DocumentField node) {
		this(node, false);
	}

	public SqlFieldEntry(DocumentField node, boolean custom) {
		super(CheckState.UNCHECKED, custom);
		this.node = node;
		this.fieldName = node.getName();
		this.mapping = new SqlColumnMapping(node);
		List<Map.Entry<FieldType, Double>> types = SqlColumnMapping.getWeightedTypes(node);
		// The first weighted type is used; a field with no weights falls back to its own declared
		// type.
		this.topType = types.isEmpty() ? String.valueOf(node.getType()) : String.valueOf(types.get(0).getKey());
	}

	private SqlFieldEntry(String fieldName, SqlColumnMapping mapping, String topType, boolean custom) {
		super(CheckState.UNCHECKED, custom);
		this.fieldName = fieldName;
		// Copies and restored entries have no scanned field; an UNKNOWN placeholder keeps getNode
		// non-null.
		this.node = new DocumentField(fieldName, FieldType.UNKNOWN);
		this.mapping = mapping;
		this.topType = topType;
	}

	@Override
	public void setFieldName(String name) {
		this.fieldName = name;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	public DocumentField getNode() {
		return node;
	}

	public SqlColumnMapping getMapping() {
		return mapping;
	}

	public String getMappingName() {
		return mapping.name;
	}

	public void setMappingName(String name) {
		// This writes into this entry's mapping object, which copy() never shares.
		mapping.name = name;
	}

	public void setMappingType(SqlType type) {
		mapping.type = type;
	}

	public String getTopType() {
		return topType;
	}

	// group nodes stand for embedded documents and get no column
	public boolean isHeader() {
		// Any entry with children counts as a header, custom ones included.
		return hasChildren();
	}

	@Override
	public ColumnDef copy() {
		// The mapping is rebuilt from name and type only, so the copy has its own; the scanned
		// node is not carried over.
		SqlFieldEntry copy = new SqlFieldEntry(fieldName, new SqlColumnMapping(mapping.name, mapping.type), topType, custom);
		copy.setCheckState(checkState);
		for (ColumnDef child : getChildren()) {
			copy.addChild(child.copy());
		}
		return copy;
	}

	/**
	 * Same name, check state, custom flag and column mapping.
	 */
	@Override
	public boolean adopt(ColumnDef source) {
		if (!(source instanceof SqlFieldEntry)) {
			return false;
		}
		SqlFieldEntry other = (SqlFieldEntry) source;
		// Children are not compared.
		return Objects.equals(fieldName, other.fieldName) && checkState == other.checkState
				&& custom == other.custom && Objects.equals(mapping, other.mapping);
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("type", "SQLFieldTreeEntry");
		List<Map> treeEntries = new ArrayList<>();
		for (ColumnDef entry : getAllDescendants()) {
			// Every descendant must be an SqlFieldEntry, or this cast fails.
			SqlFieldEntry sqlEntry = (SqlFieldEntry) entry;
			Map entryMap = new HashMap();
			entryMap.put("path", entry.getFullPath());
			entryMap.put("isChecked", entry.getCheckState() == CheckState.CHECKED);
			entryMap.put("isCustom", entry.isCustom());
			entryMap.put("mapping", sqlEntry.mapping.toMap());
			// topType is saved as typeName and may be null for entries rebuilt without one.
			entryMap.put("typeName", sqlEntry.topType);
			treeEntries.add(entryMap);
		}
		map.put("treeEntries", treeEntries);
		return map;
	}

	/**
	 * Rebuilds the tree from the flat path list; missing parents on a path are created with a
	 * default mapping named after their path.
	 */
	public static SqlFieldEntry fromMap(Map map) {
		SqlFieldEntry root = new SqlFieldEntry("", new SqlColumnMapping("", SqlType.JSON), null, false);
		for (Map entryMap : (List<Map>) map.get("treeEntries")) {
			String path = (String) entryMap.get("path");
			ColumnDef parent = root;
			String[] names = path.split("\\.");
			for (int i = 0; i < names.length; i++) {
				ColumnDef child = parent.findChild(names[i]);
				if (child == null) {
					// A parent made along the way takes the whole current path as its column name,
					// e.g. "a" under path "a.b" maps to "a.b", until its own listed entry supplies
					// a mapping.
					child = new SqlFieldEntry(names[i], new SqlColumnMapping(path, SqlType.JSON), null, false);
					parent.addChild(child);
				}
				parent = child;
			}
			SqlFieldEntry entry = (SqlFieldEntry) parent;
			// An entry without a saved mapping keeps the one it was created with.
			if (entryMap.get("mapping") != null) {
				entry.mapping = SqlColumnMapping.fromMap((Map<String, Object>) entryMap.get("mapping"));
			}
			// An absent typeName leaves topType null.
			entry.topType = (String) entryMap.get("typeName");
			entry.setCustom(Boolean.TRUE.equals(entryMap.get("isCustom")));
			entry.setCheckState(Boolean.TRUE.equals(entryMap.get("isChecked")) ? CheckState.CHECKED : CheckState.UNCHECKED);
		}
		return root;
	}
}
