/*
 * Represents one output field in a schema tree, with a field type, an optional source path, an
 * array flag, a fallback value and an unwound-entry flag. toDefinitions emits an AddFieldOperation
 * under the parent's path, then a ChangeTypeOperation when the type is known, then the operations
 * of each child in order. toMap and fromMap round-trip these properties through a plain map, and
 * fromMap also accepts unversioned maps that hold the enum itself.
 */
package t3.eldanex.gui.schema.tree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.transform.Operation;

import t3.eldanex.gui.transform.AddFieldOperation;
import t3.eldanex.gui.transform.ChangeTypeOperation;
import app.utils.document.FieldType;

/**
 * Represents a specific field, with a single path and type.
 */
public class FieldNode extends SchemaNode {

	/**
	 * Written into every map by toMap; fromMap checks whether the version key is present to decide
	 * how fieldType was stored.
	 */
	private static final int VERSION = 1;

	private FieldType fieldType;
	
	/**
	 * Null means the field is added from its type alone; getSourcePath hides null as the empty
	 * string, but toDefinitions and toMap read the raw value.
	 */
	private String sourcePath;
	
	private boolean array = false;
	
	private Object fallbackValue;
	
	private boolean unwindEntry = false;

	public FieldNode(String name) {
		this(name, FieldType.UNKNOWN, null);
	}

	public FieldNode(String name, FieldType fieldType, String sourcePath) {
		super(NodeType.CONCRETE_FIELD, name);
		
		this.sourcePath = sourcePath;
		this.fieldType = fieldType;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}
	
	public Object getFallbackValue() {
		return fallbackValue;
	}
	
	public void setFallbackValue(Object fallbackValue) {
		this.fallbackValue = fallbackValue;
	}

	@Override
	protected void bindRoot(RootNode root) {
		super.bindRoot(root);
	}
	
	public void setArray(boolean array) {
		this.array = array;
	}
	
	public void setUnwindEntry(boolean unwindEntry) {
		this.unwindEntry = unwindEntry;
	}
	
	/**
	 * @return True if this field is from an unwound field entry.
	 */
	public boolean isUnwindEntry() {
		return unwindEntry;
	}

	@Override
	public String getSourcePath() {
		return Strings.isNullOrEmpty(sourcePath) ? "" : sourcePath;
	}
	
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	
	@Override
	public boolean isArray() {
		return array;
	}

	public FieldNode copyField() {
		// Don't add the field to the parent
		FieldNode copy = new FieldNode(getName());
		copy.fieldType = fieldType;
		copy.sourcePath = sourcePath;
		// The copy keeps the same root and has no parent; adding it under a parent rebinds its
		// root to that parent's root.
		copy.root = root;
		copy.array = array;
		copy.fallbackValue = fallbackValue;
		copy.setUnwindEntry(unwindEntry);
		
		for (SchemaNode child : children) {
			copy.addChild(child.copy());
		}
		
		return copy;
	}
	
	/**
	 * Sets the source path and resets the field type to unknown.
	 */
	public void resetSourcePath(String sourcePath) {
		setSourcePath(sourcePath);
		// With the type back at UNKNOWN, toDefinitions skips the ChangeTypeOperation until a type
		// is set again.
		fieldType = FieldType.UNKNOWN;
	}
	
	@Override
	public List<Operation> toDefinitions() {
		List<Operation> definitions = new ArrayList<>();
		
		// Both branches read getParent().getPath(), so the node must be attached to a parent
		// first.
		if (sourcePath == null) {
			definitions.add(new AddFieldOperation(getCollection(), getName(), getParent().getPath(), fieldType));
		}
		else {			
			AddFieldOperation addOp = new AddFieldOperation(getCollection(), getName(), getParent().getPath(), sourcePath);
			
			if (unwindEntry) {
				// Mark this operation as pending for unwound entries
				addOp.setPending(true);
			}
			
			definitions.add(addOp);
		}
		
		// The type change targets this field's full path; for example, parent path a.b and name c
		// give a.b.c.
		if (fieldType != FieldType.UNKNOWN) {
			definitions.add(new ChangeTypeOperation(getCollection(), getPath(), fieldType, fallbackValue));
		}
		
		// Children come after this field's own operations, so their adds follow the creation of
		// their parent field.
		for (SchemaNode child : children) {
			definitions.addAll(child.toDefinitions());
		}
		
		return definitions;
	}
	
	
	@Override
	public Map toMap() {
		Map map = super.toMap();
		
		map.put("version", VERSION);
		map.put("name", getName());
		map.put("fieldType", fieldType.name());
		map.put("sourceField", sourcePath);
		map.put("isArray", array);
		map.put("fallbackValue", fallbackValue);
		map.put("unwindEntry", unwindEntry);
		
		return map;
	} 
	
	public static FieldNode fromMap(String name, Map map) {
		FieldType fieldType;
		if (!map.containsKey("version")) {
			fieldType = (FieldType) map.get("fieldType");
		}
		else {
			// Versioned maps store the enum by its name
			fieldType = FieldType.valueOf((String) map.get("fieldType"));
		}
		
		String sourceField = (String) map.get("sourceField");
		// Unboxing requires the isArray and unwindEntry keys to be present, or a
		// NullPointerException is thrown.
		boolean isArray = (Boolean) map.get("isArray");
		boolean unwindEntry = (Boolean) map.get("unwindEntry");
		
		FieldNode fieldNode = new FieldNode(name, fieldType, sourceField);
		fieldNode.setArray(isArray);
		fieldNode.setUnwindEntry(unwindEntry);
		
		for (Map m : (List<Map>) map.get("childrenList")) {
			fieldNode.addChild(SchemaNode.fromMap(m));
		}
		
		fieldNode.fallbackValue = map.get("fallbackValue");
		
		
		return fieldNode;
	} 

	@Override
	public SchemaNode copy() {
		return copyField();
	}
}
