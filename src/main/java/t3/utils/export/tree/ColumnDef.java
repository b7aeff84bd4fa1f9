/*
 * Models an export column tree in which each node holds a check state, a custom flag, a mark flag,
 * a parent link and an ordered child list, while subclasses supply the field name, copying, map
 * conversion and adoption. The tree's shape changes through addChild, setParent and
 * removeFromParent, each of which updates both the parent link and the child lists. Lookups walk
 * children by field name, and paths join field names with dots, leaving out a parent whose name is
 * blank. fromMap picks a subclass from the map's "type" key, and mergeFrom folds another tree's
 * nodes into this one by path.
 */
package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.reschema.CheckState;

public abstract class ColumnDef {
	protected CheckState checkState;
	protected boolean custom;
	private boolean marked = false;

	/**
	 * Null for a root node; getRoot follows these links upward until it reaches such a node.
	 */
	private ColumnDef parent;
	private List<ColumnDef> children = new ArrayList<>();

	public ColumnDef(CheckState checkState, boolean custom) {
		super();
		this.checkState = checkState;
		this.custom = custom;
	}

	public abstract ColumnDef copy();

	public ColumnDef getRoot() {
		if (parent == null)
			return this;
		return parent.getRoot();
	}

	/**
	 * Sets the field name.
	 * 
	 * @param name name to set
	 */
	public abstract void setFieldName(String name);

	/**
	 * Returns the field name.
	 * 
	 * @return field name
	 */
	public abstract String getFieldName();

	/**
	 * Returns checked state.
	 * @return {@link CheckState#CHECKED} or {@link CheckState#UNCHECKED}
	 */
	public CheckState getCheckState() {
		return checkState;
	}

	/**
	 * Sets checked state.
	 * @param state state to set
	 */
	public void setCheckState(CheckState state) {
		this.checkState = state;
	}

	/**
	 * Returns true if the field is a custom field, false otherwise.
	 * 
	 * @return boolean
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * Set custom flag
	 * @param custom custom value
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * Returns false without changes when a child with the same field name already exists here;
	 * otherwise it detaches the child from any former parent first, so the child never sits in two
	 * child lists.
	 */
	public boolean addChild(ColumnDef child) {
		if (findChild(child.getFieldName()) != null) {
			return false;
		}
		child.removeFromParent();
		children.add(child);
		child.parent = this;
		return true;
	}
	
	/**
	 * Unlike addChild, this does no duplicate-name check; it unhooks this node from its old
	 * parent's list and appends it to the new parent's list.
	 */
	public void setParent(ColumnDef newParent) {
		if (newParent == this.parent) {
			return;
		}

		if (this.parent != null) {
			this.parent.getChildren().remove(this);
		}
		this.parent = newParent;	
		newParent.getChildren().add(this);
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.getChildren().remove(this);
			parent = null;
		}
	}

	/**
	 * Returns the list of children.
	 * 
	 * @return children, never null
	 */
	public List<ColumnDef> getChildren() {
		return children;
	}
	
	public ColumnDef findChild(String fieldName) {
		for (ColumnDef child: getChildren()) {
			if (child.getFieldName().equals(fieldName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Splits on dots and descends one child per token from this node. For example, "a.b" finds
	 * child "a" and then its child "b", returning null at the first missing token. The path is
	 * relative to this node, so this node's own name is not part of it.
	 */
	public ColumnDef findByPath(String path) {
		String subPaths[] = path.split("\\.");
		List<String> tokens = Arrays.stream(subPaths).toList();
		ColumnDef current = this;
		for (String token : tokens) {
			ColumnDef next = current.findChild(token);
			if (next == null) {
				return null;
			}
			current = next;
		}
		return current;
	}

	/**
	 * Pre-order: each child comes before its own descendants, and this node itself is excluded.
	 */
	public List<ColumnDef> getAllDescendants() {
		List<ColumnDef> retVal = new ArrayList<>();
		for (ColumnDef child : getChildren()) {
			retVal.add(child);
			retVal.addAll(child.getAllDescendants());
		}
		return retVal;
	}
	
	/**
	 * Collects only childless nodes below this one, in tree order; intermediate nodes never appear
	 * in the result.
	 */
	public List<ColumnDef> getLeafEntries() {
		List<ColumnDef> retVal = new ArrayList<>();
		for (ColumnDef child : getChildren()) {
			if (!child.hasChildren()) {
				retVal.add(child);
			} else {
				retVal.addAll(child.getLeafEntries());
			}
		}
		return retVal;
	}
	
	/**
	 * Recurses into every child whatever its own state is, so a checked leaf under an unchecked
	 * parent is still returned.
	 */
	public List<ColumnDef> getCheckedLeaves() {
		List<ColumnDef> retVal = new ArrayList<>();
		for (ColumnDef child : getChildren()) {
			if (child.getCheckState() == CheckState.CHECKED && !child.hasChildren()) {
				retVal.add(child);
			}
			retVal.addAll(child.getCheckedLeaves());
		}
		return retVal;
	}

	public ColumnDef getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public String getFullPath() {
		// A blank-named parent contributes no prefix, so a child of a root named "" gets a path
		// such as "a.b" rather than ".a.b", which is the form findByPath resolves from that root.
		return (parent != null && !parent.getFieldName().isBlank() ? parent.getFullPath() + "." : "") + getFieldName();
	}

	public String getDisplayName() {
		return getFieldName() + (isCustom() ? " (custom field)" : "");
	}

	public boolean isMarked() {
		return marked ;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public abstract Map toMap();

	public abstract boolean adopt(ColumnDef source);

	/**
	 * Returns null for a null map, and also when the type key is missing, null or unrecognised, or
	 * when the subclass loader throws; those failures are logged, not rethrown.
	 */
	public static ColumnDef fromMap(Map map) {
		if (map == null) {
			return null;
		}
		ColumnDef value = null;
		try {
			if (!map.containsKey("type"))
				throw new IllegalStateException();
			String type = (String) map.get("type");

			if (type == null) {
				throw new IllegalStateException();
			}
			if (type.equals("CSVFieldTreeEntry")) {
				value = CsvFieldEntry.fromMap(map);
			} else if (type.equals("SQLFieldTreeEntry")) {
				value = SqlFieldEntry.fromMap(map);
			} else {
				throw new IllegalStateException(type);
			}
		} catch (Exception ex) {
			Logger.error(ex, "Failed to load tree entry");
		}
		return value;
	}

	/**
	 * Walks source's descendants in pre-order. A node matched by path here only takes over
	 * source's check state. An unmatched node is moved out of source into this tree rather than
	 * copied, and it and its subtree are flagged custom and checked.
	 */
	public void mergeFrom(ColumnDef source) {
		for (ColumnDef entry : source.getAllDescendants()) {
			ColumnDef sameEntry = findByPath(entry.getFullPath());
			if (sameEntry != null) {
				sameEntry.setCheckState(entry.getCheckState());
			} else {
				// A top-level source node attaches directly to this node; a deeper one attaches to
				// the node found here at its source parent's full path.
				ColumnDef parent = entry.getParent() == entry.getRoot() ? this
						: findByPath(entry.getParent().getFullPath());
				entry.removeFromParent();
				parent.addChild(entry);
				entry.setCustom(true);
				entry.setCheckState(CheckState.CHECKED);
				for (ColumnDef child : entry.getAllDescendants()) {
					child.setCustom(true);
					child.setCheckState(CheckState.CHECKED);
				}
			}
		}
	}
}
