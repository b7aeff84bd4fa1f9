package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.eldanex.gui.reschema.CheckState;

/**
 * A field of the CSV column tree. Saved as a flat list of dotted paths under the type
 * "CSVFieldTreeEntry".
 */
public class CsvFieldEntry extends ColumnDef {
	private String fieldName;

	public CsvFieldEntry(String fieldName) {
		this(fieldName, false);
	}

	public CsvFieldEntry(String fieldName, boolean custom) {
		super(CheckState.UNCHECKED, custom);
		this.fieldName = fieldName;
	}

	@Override
	public void setFieldName(String name) {
		this.fieldName = name;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	public String getLabel() {
		return getDisplayName();
	}

	// only custom fields can be renamed
	public boolean isEditable() {
		return isCustom();
	}

	/**
	 * Sorts the children of this entry and of all its descendants.
	 */
	public void sortChildren(Comparator comparator) {
		getChildren().sort(comparator);
		// Every child is cast to CsvFieldEntry; a child of any other ColumnDef type throws
		// ClassCastException.
		for (ColumnDef child : getChildren()) {
			((CsvFieldEntry) child).sortChildren(comparator);
		}
	}

	@Override
	public ColumnDef copy() {
		// The copy is deep: children are copied recursively, so edits to the copy leave this tree
		// alone.
		CsvFieldEntry copy = new CsvFieldEntry(fieldName, custom);
		copy.setCheckState(checkState);
		for (ColumnDef child : getChildren()) {
			copy.addChild(child.copy());
		}
		return copy;
	}

	/**
	 * Same name, check state and custom flag.
	 */
	@Override
	public boolean adopt(ColumnDef source) {
		if (!(source instanceof CsvFieldEntry)) {
			return false;
		}
		// Children are not compared, so entries with different subtrees can still match.
		return Objects.equals(fieldName, source.getFieldName()) && checkState == source.getCheckState()
				&& custom == source.isCustom();
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("type", "CSVFieldTreeEntry");
		List<Map> treeEntries = new ArrayList<>();
		// Each descendant becomes one flat entry under its full dotted path, e.g. "a.b" for b
		// under a.
		for (ColumnDef entry : getAllDescendants()) {
			Map entryMap = new HashMap();
			entryMap.put("path", entry.getFullPath());
			entryMap.put("isChecked", entry.getCheckState() == CheckState.CHECKED);
			entryMap.put("isCustom", entry.isCustom());
			treeEntries.add(entryMap);
		}
		map.put("treeEntries", treeEntries);
		return map;
	}

	/**
	 * Rebuilds the tree from the flat path list; missing parents on a path are created.
	 */
	public static CsvFieldEntry fromMap(Map map) {
		CsvFieldEntry root = new CsvFieldEntry("");
		for (Map entryMap : (List<Map>) map.get("treeEntries")) {
			String path = (String) entryMap.get("path");
			ColumnDef parent = root;
			// A name containing a dot is split into extra levels; "a.b" gives a under the root and
			// b under a.
			String[] names = path.split("\\.");
			for (int i = 0; i < names.length; i++) {
				ColumnDef child = parent.findChild(names[i]);
				// An entry listed after its children finds its node already made and only sets the
				// flags.
				if (child == null) {
					child = new CsvFieldEntry(names[i]);
					parent.addChild(child);
				}
				parent = child;
			}
			// A missing flag reads as false, leaving the entry non-custom and unchecked.
			parent.setCustom(Boolean.TRUE.equals(entryMap.get("isCustom")));
			parent.setCheckState(Boolean.TRUE.equals(entryMap.get("isChecked")) ? CheckState.CHECKED : CheckState.UNCHECKED);
		}
		return root;
	}
}
