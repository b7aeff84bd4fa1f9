/*
 * Represents a generated foreign key that links the owning collection to a target collection. It
 * produces a single InsertRelationshipOperation carrying its name, both collections and the
 * automatic-incremental flag. toMap and fromMap round-trip the target collection and that flag,
 * while SchemaNode handles the name.
 */
package t3.eldanex.gui.schema.tree;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.transform.Operation;

import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.transform.InsertRelationshipOperation;

public class ForeignKeyNode extends SchemaNode {
	
	private CollectionRef targetCollection;
	
	private boolean automaticIncremental;
	
	public ForeignKeyNode(String name, CollectionRef collection) {
		this(name, collection, true);
	}
	
	public ForeignKeyNode(String name, CollectionRef targetCollection, boolean automaticIncremental) {
		super(NodeType.FOREIGN_KEY, name);

		this.targetCollection = targetCollection;
		this.automaticIncremental = automaticIncremental;
	}
	
	@Override
	public String getSourcePath() {
		// This is a fixed label rather than a path; CollectionNode.stripPrefix leaves it alone
		// because it only rewrites FieldNode paths.
		return "Auto-generated foreign key";
	}
	
	@Override
	public List<Operation> toDefinitions() {
		// The owning collection comes from the bound root, so the node must be attached before
		// this call.
		return Collections.singletonList(new InsertRelationshipOperation(getName(), getCollection(), targetCollection, automaticIncremental));
	}
	
	@Override
	protected SchemaNode copy() {
		// Children are not copied, and fromMap does not read childrenList either.
		return new ForeignKeyNode(getName(), targetCollection.copy(), automaticIncremental);
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();

		map.put("targetCollectionInfo", targetCollection.toMap());
		map.put("automaticIncremental", automaticIncremental);

		return map;
	} 
	
	public static ForeignKeyNode fromMap(String name, Map map) {
		CollectionRef collection = CollectionRef.fromMap((Map) map.get("targetCollectionInfo"));
		boolean automaticIncremental = (Boolean) map.get("automaticIncremental");
		ForeignKeyNode fkNode = new ForeignKeyNode(name, collection, automaticIncremental);
		
		return fkNode;
	} 
}
