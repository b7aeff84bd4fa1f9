package t3.eldanex.gui.schema.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Base of the schema tree; every node shares one root that supplies the collection.
 */
public abstract class TreeNode {

	protected RootNode root;
	
	protected TreeNode parent;

	/**
	 * Only schema nodes can be children; root nodes stay at the top.
	 */
	protected List<SchemaNode> children = new ArrayList<>();
	
	public CollectionRef getCollection() {
		// Throws if the node is not bound to a root.
		return root.getCollection();
	}
	
	public RootNode getRoot() {
		return root;
	}

	/**
	 * Binds this node and all descendant nodes to the given root.
	 * 
	 * @param root
	 */
	protected void bindRoot(RootNode root) {
		// A null root detaches the whole subtree.
		this.root = root;
		
		for (SchemaNode node : children) {
			node.bindRoot(root);
		}
	}
	
	public TreeNode getParent() {
		return parent;
	}

	public abstract String getName();
	
	public StyledString getStyledName() {
		return new StyledString(getName());
	}

	public abstract String getSourcePath();

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<SchemaNode> getChildren() {
		return children;
	}
	
	public abstract String getPath();
	
	public boolean isArray() {
		return false;
	}
	
	/**
	 * Inserts the given child at the given position, or appends it when the
	 * position is negative.
	 */
	public void insertChild(SchemaNode child, int position) {
		
		// A position larger than the list size throws.
		if (position >= 0) {
			children.add(position, child);
		}
		else {
			children.add(child);
		}
		
		// Bind the root to all incoming nodes
		child.bindRoot(root);

		// Set the parent to self
		child.parent = this;

		Deque<SchemaNode> stack = new ArrayDeque<>(child.getChildren());

		while (!stack.isEmpty()) {
			SchemaNode topNode = stack.pop();
		}
	}
	
	public void addChild(SchemaNode node) {
		insertChild(node, -1);
	}

	public void removeChild(SchemaNode node) {
		// Binding and the parent link are cleared even if the node was not a child here.
		children.remove(node);

		// Detach the node from its root and parent
		node.bindRoot(null);
		node.parent = null;
	}
	
	public void clearChildren() {
		for (SchemaNode child : children) {
			// Set the parent to null
			child.bindRoot(null);
			child.parent = null;
		}
		
		children.clear();
	}
	
	/**
	 * Constructs the field nodes from the raw schema map and document field
	 * tree.  
	 * 
	 * @param rawSchemaMap
	 * @param rootField
	 * @return The new root field node.
	 */
	public FieldNode buildFields(Map rawSchemaMap, DocumentField rootField) {
		// Breadth first traversal with document nodes, schema nodes as state
		Deque<DocumentField> fieldStack = new ArrayDeque<>();
		Deque<TreeNode> nodeStack = new ArrayDeque<>();
		FieldNode rootNode = null;

		// Add the root node to start the traversal
		fieldStack.add(rootField);
		nodeStack.add(this);

		// Pop the field/node stack
		while (!fieldStack.isEmpty()) {
			DocumentField field = fieldStack.pop();
			TreeNode parentNode = nodeStack.pop();

			// Get the type information for the field
			boolean forceObject = false;
			boolean isArray = false;
			Map fields = (Map) rawSchemaMap.get(field.getPath());
			if (fields != null) {
				for (Map.Entry entry : (Set<Map.Entry>) fields
						.entrySet()) {
					// Any object type takes precedence, so an array and an object at one path make
					// a plain field.
					if (((FieldType) entry.getKey()).equals(FieldType.OBJECT)) {
						forceObject = true;
						break;
					}

					if (((FieldType) entry.getKey()).equals(FieldType.ARRAY)) {
						isArray = true;
					}
				}
			}

			FieldNode node = new FieldNode(field.getName());
			// The document path becomes the source path, so the node is copied from existing data.
			node.setSourcePath(field.getPath());

			parentNode.addChild(node);

			for (DocumentField child : field.getChildren()) {
				fieldStack.add(child);
				nodeStack.add(node);
			}
			
			// The first node built is the one for the given field.
			if (rootNode == null) {
				rootNode = node;
			}
			
			if (isArray && !forceObject) {
				node.setArray(true);
			}
		}
		
		return rootNode;
	}
		
	public Map toMap() {
		Map map = new HashMap<>();
		
		List childMaps = new ArrayList<>();
		
		for (SchemaNode node : children) {
			childMaps.add(node.toMap());
		}
		
		map.put("childrenList", childMaps);
		
		return map;
	}
}
