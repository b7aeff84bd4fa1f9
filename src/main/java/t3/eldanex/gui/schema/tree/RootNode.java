/*
 * Sits at the top of a schema tree for one collection: it binds itself as root, takes its name
 * from its CollectionRef and gathers its children's operations in order. Trees are built from a
 * stored map or from a document field hierarchy, and equality depends only on the collection.
 */
package t3.eldanex.gui.schema.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.transform.Operation;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

public class RootNode extends TreeNode {

	protected CollectionRef collection;

	public RootNode(CollectionRef collection) {
		this.collection = collection;
		// Each node added below takes this root through the bindRoot call in insertChild.
		this.root = this;
	}
	
	@Override
	public CollectionRef getCollection() {
		return collection;
	}
	
	@Override
	public String getName() {
		return collection.getDisplayText();
	}
	
	@Override
	public StyledString getStyledName() {
		return collection.getStyledDisplayText();
	}

	/**
	 * @return The empty string, since the root node has no source path.
	 */
	@Override
	public String getSourcePath() {
		return "";
	}
	
	@Override
	public String getPath() {
		// An empty path makes each top-level child's path just its name, because
		// SchemaNode.getPath drops an empty prefix.
		return "";
	}

	public RootNode copy() {
		// Unlike CollectionNode.copyCollection, this carries no collection name or prefix flag.
		RootNode p = new RootNode(collection.copy());
		
		for (SchemaNode child : children) {
			p.addChild(child.copy());
		}
		
		return p;
	}
	
	public List<Operation> toDefinitions() {
		List<Operation> definitions = new ArrayList<>();

		for (SchemaNode child : children) {
			definitions.addAll(child.toDefinitions());
		}

		return definitions;
	}
	
	public static RootNode fromMap(CollectionRef collection, Map map) {
		RootNode rootNode = new RootNode(collection);
		
		for (Map m : (List<Map>) map.get("childrenList")) {
			rootNode.addChild(SchemaNode.fromMap(m));
		}
		
		return rootNode;
	}
	
	/**
	 * Builds an empty schema tree with the same hierarchical shape and
	 * fields as the fields in the given document field.
	 * 
	 * @param collection
	 * @param rawSchemaMap
	 * @param rootField
	 */
	public static RootNode fromSchema(CollectionRef collection, Map rawSchemaMap, DocumentField2 rootField) {
		RootNode rootNode = new RootNode(collection);
		
		// Only the children of rootField become top-level nodes; rootField itself gets no node.
		for (DocumentField field : (List<DocumentField>) rootField.getChildren()) {
			rootNode.buildFields(rawSchemaMap, field);
		}
		
		return rootNode;
	}
	
	public SchemaNode findByPath(String path) {
		// pop takes from the head and addAll appends at the tail, so the search is breadth-first
		// and the shallowest match wins; the result is null if no node has the path.
		Deque<SchemaNode> stack = new ArrayDeque<>(getChildren());
		
		while (!stack.isEmpty()) {
			SchemaNode node = stack.pop();
			
			if (node.getPath().equals(path)) {
				return node;
			}
			
			stack.addAll(node.getChildren());
		}
		
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		RootNode p = (RootNode) o;
		return Objects.equals(collection, p.collection);
	}

	@Override
	public int hashCode() {
		return Objects.hash(collection);
	}
	
}
