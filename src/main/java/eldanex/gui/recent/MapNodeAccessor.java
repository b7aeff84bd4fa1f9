/*
 * Maps nodes stored as plain maps onto the KeyedStore hooks. store writes the name, deserialize
 * reads it, and serialize returns the parent id. A node's name is read from "name" or, failing
 * that, from "folder".
 */
package eldanex.gui.recent;

import com.google.common.base.Strings;

import java.util.Map;

import app.utils.KeyedStore;

/** Reads and writes the name and parent id of map-based nodes. */
class MapNodeAccessor extends KeyedStore {

	final BookmarkStore store;

	MapNodeAccessor(BookmarkStore store) {

		this.store = store;
	}

	protected String getParentId(Map node) {
		if (node.containsKey("parentId")) {
			String id = (String) node.get("parentId");
			// A missing or empty parentId falls back to the inherited token, so {"parentId": ""}
			// and {} both yield token.
			return (Strings.isNullOrEmpty(id) ? token : id);
		}
		return token;
	}

	protected String getName(Map node) {

		if (node.containsKey("name")) {
			return (String) node.get("name");
		} else if (node.containsKey("folder")) {
			return (String) node.get("folder");
		}
		return "";
	}

	protected void setName(Map node, String name) {

		// Only an existing key is overwritten; a node with neither key is left unchanged.
		if (node.containsKey("name")) {
			node.put("name", name);
		} else if (node.containsKey("folder")) {
			node.put("folder", name);
		}
	}

	@Override
	protected void store(Object node, String name) {
		setName((Map) node, name);
	}

	@Override
	protected String deserialize(Object node) {
		return getName((Map) node);
	}

	@Override
	protected String serialize(Object node) {
		return getParentId((Map) node);
	}
}
