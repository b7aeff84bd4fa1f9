package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * A document (or embedded object) with named fields in a fixed order. Names are unique.
 */
public final class ObjectNode extends TreeNode {

	/**
	 * A list rather than a map keeps the field order, and lookups scan it linearly.
	 */
	private final List<Pair<String, TreeNode>> fields = new ArrayList<>();

	/**
	 * The fields in order, as (name, node) pairs; a copy, so changes go through this node.
	 */
	public List<Pair<String, TreeNode>> getFieldEntries() {
		// The list is a copy, but the nodes in it are the ones this object holds.
		return new ArrayList<>(fields);
	}

	public List<String> getFieldNames() {
		return fields.stream().map(Pair::getKey).collect(Collectors.toList());
	}

	/**
	 * Returns null when there is no field of that name.
	 */
	public TreeNode getField(String name) {
		final int index = indexOf(name);
		return index < 0 ? null : fields.get(index).getValue();
	}

	/**
	 * Replaces the node of an existing field in place, or appends a new field.
	 */
	public void addField(String name, TreeNode node) {
		final int index = indexOf(name);
		if (index < 0) {
			fields.add(new Pair<>(name, node));
		} else {
			// Replacing an existing field keeps its position in the order.
			fields.set(index, new Pair<>(name, node));
		}
	}

	/**
	 * Inserts a field at the given place; the callers remove a field of the same name first.
	 */
	public void addField(int index, String name, TreeNode node) {
		// The name is not checked here. index must lie between 0 and the field count, or
		// IndexOutOfBoundsException is thrown.
		fields.add(index, new Pair<>(name, node));
	}

	public boolean hasField(String name) {
		return indexOf(name) >= 0;
	}

	/**
	 * Does nothing when there is no field of that name.
	 */
	public void removeField(String name) {
		final int index = indexOf(name);
		if (index >= 0) {
			fields.remove(index);
		}
	}

	/**
	 * Renames a field, keeping its place, and gives it the node; without a field of the old name
	 * the new one is appended.
	 */
	public void putFieldWithAlias(String oldName, String newName, TreeNode node) {
		final int index = indexOf(oldName);
		if (index < 0) {
			addField(newName, node);
		} else {
			// The pair is written at the old index, so the renamed field keeps its position.
			fields.set(index, new Pair<>(newName, node));
		}
	}

	private int indexOf(String name) {
		for (int i = 0; i < fields.size(); i++) {
			// Names are matched with equals, so a null argument matches no field.
			if (fields.get(i).getKey().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void toMap(Map ht) {
		// Fields are written as a list of name/node entries so that their order survives the round
		// trip through a map.
		final List<Map> list = new ArrayList<>();
		for (Pair<String, TreeNode> field : fields) {
			final Map entry = new HashMap<>();
			entry.put("name", field.getKey());
			entry.put("node", field.getValue().toMap());
			list.add(entry);
		}
		ht.put("fields", list);
	}

	static ObjectNode fromMap2(Map ht) {
		final ObjectNode result = new ObjectNode();
		for (Map entry : (List<Map>) ht.get("fields")) {
			// addField replaces a repeated name, so a duplicate in the stored list keeps the first
			// position and the last node.
			result.addField((String) entry.get("name"), TreeNode.fromMap((Map) entry.get("node")));
		}
		return result;
	}
}
