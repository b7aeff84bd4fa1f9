package t3.eldanex.gui.schema.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.transform.Operation;

import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.transform.UnwindOperation;

/**
 * The root of a {@link TreeNode} hierarchy for a collection; descendants
 * are either fields or foreign keys joining a collection.
 */
public class CollectionNode extends RootNode {
	
	private String collectionName;
	
	/**
	 * When set, stripping also drops the path segment right after the prefix.
	 */
	private boolean prefixOnly;
	
	public CollectionNode(CollectionRef collection) {
		super(collection);
	}
	
	public String getCollectionName() {
		return collectionName;
	}
	
	public boolean isPrefixOnly() {
		return prefixOnly;
	}
	
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	
	public void setPrefixOnly(boolean prefixOnly) {
		this.prefixOnly = prefixOnly;
	}
	
	@Override
	public List<Operation> toDefinitions() {
		List<Operation> definitions = new ArrayList<>();

		for (SchemaNode child : children) {
			definitions.addAll(child.toDefinitions());
		}
		
		// With a collection name, all child operations are wrapped in one unwind operation instead
		// of returned flat.
		if (collectionName != null) {
			return Collections.singletonList(new UnwindOperation(getCollection(), collectionName, definitions));
		}
		
		return definitions;
	}
	
	public CollectionNode copyCollection() {
		// Children are deep-copied and bound to the new root as they are added.
		CollectionNode rootCopy = new CollectionNode(collection.copy());
		
		for (SchemaNode child : children) {
			rootCopy.addChild(child.copy());
		}
		
		rootCopy.setCollectionName(collectionName);
		rootCopy.setPrefixOnly(prefixOnly);
		
		return rootCopy;
	}
	
	public static CollectionNode fromMap(CollectionRef collection, Map map, String collectionName, boolean prefixOnly) {
		CollectionNode collectionNode = new CollectionNode(collection);
		
		// Throws if the map has no children list.
		for (Map m : (List<Map>) map.get("childrenList")) {
			collectionNode.addChild(SchemaNode.fromMap(m));
		}
		
		collectionNode.setCollectionName(collectionName);
		collectionNode.setPrefixOnly(prefixOnly);
		return collectionNode;
	} 
	
	/**
	 * Rewrites the source paths of every field under this root that starts with the prefix,
	 * marking them as unwound entries. Example: prefix "a.b", source "a.b.c.d" gives "c.d", or "d"
	 * when prefixOnly is set.
	 */
	public void stripPrefix(String prefix) {
		Deque<SchemaNode> stack = new ArrayDeque<>(this.getChildren());
		
		while(!stack.isEmpty()) {
			SchemaNode node = stack.pop();
			
			// Fields whose paths start with the given prefix will be updated
			if (node instanceof FieldNode && node.getSourcePath().startsWith(prefix)
					&& (node.getSourcePath().length() == prefix.length() || node.getSourcePath().charAt(prefix.length()) == '.')) {
				String[] path = node.getSourcePath().split("\\.");
				String[] prefixPath = prefix.split("\\.");
				
				StringBuilder newPath = new StringBuilder();
				
				for (int i = 0 ; i < path.length ; i++) {
					// Paths longer than the prefix will have that prefix removed
					if (i < prefixPath.length || i == prefixPath.length && prefixOnly) {
						continue;
					}
					
					if (newPath.length() > 0) {
						newPath.append('.');
					}
					
					newPath.append(path[i]);
				}
				
				// The stripped path is used as the new source path
				((FieldNode) node).setSourcePath(newPath.toString());
				
				// Mark the field as an unwound entry
				((FieldNode) node).setUnwindEntry(true);
			}
			
			// Add children to the stack for testing
			stack.addAll(node.getChildren());
		}
	}

	@Override
	public RootNode copy() {
		return copyCollection();
	}
}
