/*
 * Base class for nodes below a root, holding a kind and a name and deriving a dotted path from the
 * parent chain. toMap writes the version, the kind's name and the node's name, and fromMap reads
 * the kind and passes the map to FieldNode or ForeignKeyNode. Equality and hashing use the path,
 * so they change when a node is moved or renamed.
 */
package t3.eldanex.gui.schema.tree;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.transform.Operation;
import java.util.Objects;

public abstract class SchemaNode extends TreeNode {
	private static final int VERSION = 1;
	
	private NodeType type;

	private String name;
	
	public SchemaNode(NodeType type, String name) {
		this.type = type;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getPath() {
		if (parent == null) {
			// Without a parent, the path is just the name
			return name;
		}
		
		// Otherwise the parent's path (if any) as prefix, plus the name
		return (Strings.isNullOrEmpty(getParent().getPath()) ? "" : getParent().getPath() + ".") + name;
	}
	
	@Override
	protected void bindRoot(RootNode root) {
		super.bindRoot(root);
	}
	
	public void setDisplayName(String name) {
		this.name = name;
	}
	
	public abstract List<Operation> toDefinitions();
	
	protected abstract SchemaNode copy();
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		SchemaNode node = (SchemaNode) o;
		return Objects.equals(getPath(), node.getPath());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getPath());
	}
	
	@Override
	public Map toMap() {
		Map map = super.toMap();
		
		map.put("version", VERSION);
		map.put("type", type.name());
		map.put("name", name);
		
		return map;
	} 
	
	public static SchemaNode fromMap(Map map) {
		String name = (String) map.get("name");
		
		NodeType type;
		// Unversioned maps hold the NodeType object itself rather than its name.
		if (!map.containsKey("version")) {
			type = (NodeType) map.get("type");
		}
		else {
			// Versioned maps store the enum by its name
			type = NodeType.valueOf((String) map.get("type"));
		}
		
		// Any kind other than CONCRETE_FIELD is read as a foreign key.
		if (type == NodeType.CONCRETE_FIELD) {
			return FieldNode.fromMap(name, map);
		}
		else {
			return ForeignKeyNode.fromMap(name, map);
		}
	} 
}
