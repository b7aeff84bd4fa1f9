package app.utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.FieldNameRule;
import app.utils.MongoUtils;
import t3.utils.sqlexport.schema.FieldSpec;

/**
 * Implements the primitives of the tree structure of the mappings.
 */
public abstract class ContainerMapping extends FieldMapping {

    /**
     * Ordered list of fields. It must stay in step with fieldsByName, which indexes the same
     * fields by spec name.
     */
    private List<FieldMapping> fields = new LinkedList<>();

    private Map<String, FieldMapping> fieldsByName = new HashMap<>();

    public ContainerMapping( FieldSpec spec) {
        super(spec);
    }

    public ContainerMapping(ContainerMapping other) {
        super(other);
    }

    public abstract List<FieldSpec> getFieldSpecs();

    @Override
    protected void recordDetails(SqlRecordSession session) {
        // Fields are written in list order.
        fields.forEach( field -> field.record( session));
    }

    public void setMode(TypeMapping mode) {
    }

    @Override
    public void applyRegistries(Map registries) {
        for (FieldMapping field : fields) {
            field.applyRegistries(registries);
        }
    }

    /**
     * Read-only view, so changes go through the add and remove methods that keep both indexes
     * aligned.
     */
    public List<FieldMapping> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public FieldMapping getField( String name) {
        return fieldsByName.get( name);
    }

    /**
     * Every element except the last must name a container. For example, ["a","b"] finds a here and
     * then b inside a. An empty path yields null.
     */
    public FieldMapping resolvePath(List<String> path) {
        ContainerMapping container = this;
        FieldMapping result = null;
        int position = 1;
        for ( var k : path) {
            result = container.getField(k);
            if ( result == null) {
                return null;
            }
            if ( position < path.size()) {
                if ( !(result instanceof ContainerMapping)) {
                    return null;
                } else {
                    container = (ContainerMapping) result;
                }
            }
            position++;
        }
        // Only reached past the end when every element matched.
        if (position > path.size()) {
            return result;
        }
        return null;
    }

    /**
     * Checks whether the given mapping is one of the fields of this container.
     * @param field the mapping to be checked.
     */
    public boolean containsField(FieldMapping field) {
        return fieldsByName.containsValue( field);
    }

    public void setField(String key, FieldMapping field) {
        putField( key, field);
        notifyChanged();
    }

    /**
     * Replacing an existing key keeps its slot: the new field goes after the old field's
     * predecessor, or to the front if the old field was first. A new key is appended. A null field
     * only removes the existing one.
     */
    protected void putField( String key, FieldMapping field) {
        var current = fieldsByName.get( key);
        int pos = -1;
        if ( current != null) {
            pos = fields.indexOf( current);
        }
        if ( pos >= 0) {
            removeFieldInternal( current);
        }
        // Find position for new field.
        FieldMapping predecessor = null;
        if ( pos < 0) {
            predecessor = lastField();
        } else if ( pos > 0) {
            predecessor = fields.get( pos - 1);
        }
        if ( field != null) {
            linkField(field, predecessor);
        }
    }

    protected FieldMapping lastField() {
        FieldMapping result = null;
        if ( !fields.isEmpty()) {
            result = fields.get( fields.size() - 1);
        }
        return result;
    }

    protected void registerField( FieldMapping field) {
        var spec = field.getSpec();
        fieldsByName.put( spec.getName(), field);
        field.setParent(this);
    }

    protected void unregisterField( FieldMapping field) {
        var spec = field.getSpec();
        var name = spec.getName();
        fieldsByName.remove( name);
    }

    public abstract boolean isMultiValued();

    public abstract void buildChildren(TypeMapping mode);

    abstract public FieldMapping createDefaultField();

    public boolean addField(FieldMapping field) {
        if ( !appendField( field)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    /**
     * Adds the specified field as a successor to the "predecessor" field.
     * @param field the field to be added to the container.
     * @param predecessor the predecessor of the added field.
     */
    public boolean insertAfter( FieldMapping field, FieldMapping predecessor) {
        if ( !linkField( field, predecessor)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    /**
     * Inserts the list at the front; existing fields are kept.
     */
    public void setFields(List<FieldMapping> newFields) {
        addFields(newFields, null);
        notifyChanged();
    }
	
	/**
	 * Walks backwards and inserts each field after the same predecessor, so the final order
	 * matches the list. For example, [a,b,c] after p gives p,a,b,c.
	 */
	public void addFields(List<FieldMapping> newFields, FieldMapping predecessor) {
        for ( int pos = newFields.size() - 1; pos >= 0; pos--) {
            linkField( newFields.get( pos), predecessor);
        }
        notifyChanged();
	}

    protected boolean appendField( FieldMapping field) {
        var predecessor = lastField();
        return linkField( field, predecessor);
    }

    /**
     * Rejects the same instance twice. The field is taken out of the previous container's name
     * index and field list before it is registered here.
     */
    protected boolean linkField( FieldMapping field, FieldMapping predecessor) {
        if ( fields.contains( field)) {
            return false;
        }
        // Delete the references to the previous field.
        var previousContainer = field.getContainer();
        if ( previousContainer != null) {
            previousContainer.unregisterField( field);
            previousContainer.fields.remove( field);
        }
        // Now add the field to the end / after the predecessor.
        var i = fields.indexOf( predecessor) + 1;
        if ( fields.size() >= i) {
            fields.add(i, field);
        } else {
            fields.add( field);
        }
        // Finally register the new container.
        registerField(field);
        return true;
    }

    public abstract boolean canAddField( FieldMapping field);

    public boolean removeField(FieldMapping field) {
        if ( !removeFieldInternal(field)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    /**
     * Tries every field even after a failure, returns false if any removal failed, and always
     * marks dirty.
     */
    public boolean removeFields(List<FieldMapping> delFields) {
        boolean change = true;
        for (FieldMapping field : delFields) {
            if ( !removeFieldInternal(field)) {
                change = false;
            }
        }
        notifyChanged();
        return change;
    }

    /**
     * A null field returns false. getOwner must not be null. If the owner's key refers to this
     * field's path, the key reverts to an auto-increment column before the field is removed.
     */
    protected boolean removeFieldInternal(FieldMapping field) {
        if (field == null) {
            return false;
        }
        var parent = getRelation();
        if ( parent.getNode() instanceof PrimaryKeyMapping) {
            // Check for a possible link field.
            var referenceField = ((PrimaryKeyMapping) parent.getNode()).getReferenceFieldName();
            if ( referenceField.equals( field.getSpec().getPath())) {
                parent.setNode(new AutoIncrementColumn( getDefaultPrimaryKeyValue()));
            }
        }
        unregisterField( field);
        fields.remove(field);
        var spec = field.getSpec();
        if ( spec != null) {
            fieldsByName.remove(spec.getName());
        }
        return true;
    }

    public abstract boolean canMoveUp( FieldMapping field);

    public final void moveUp( FieldMapping field) {
        if (!canMoveUp(field)) {
            return;
        }
        shiftField(field, -1);
        notifyChanged();
    }

    public abstract boolean canMoveDown( FieldMapping field);

    public void moveDown(FieldMapping field) {
        if ( !canMoveDown(field)) {
            return;
        }
        shiftField( field, +1);
        notifyChanged();
    }

    /**
     * Shifts the given field by one in the given direction.
     * @param field the field to be shifted.
     * @param direction contains the direction in which the field should be shifted.
     */
    protected void shiftField(FieldMapping field, int direction) {
        // Rotating the two-element sublist swaps the field with its neighbour. For example, index
        // 3 with direction -1 swaps positions 2 and 3. An out-of-range move is a no-op.
        var sourcePos = fields.indexOf(field);
        var destPos = sourcePos + direction;
        if ( sourcePos < 0 || destPos < 0 || destPos >= fields.size()) {
            return;
        }
        Collections.rotate( fields.subList( Math.min( sourcePos, destPos), Math.max( sourcePos, destPos) + 1), -1 * direction);
    }

    /**
     * Checks if the given name is already used. If it is the case, then it appends
     * a number to the name, until it finds a name, that does not clash with any existing names.
     * @param name for which a valid field name must be found.
     * @return a name that does not clash with the existing field names.
     */
    protected String uniqueFieldName(String name) {
        // The suffix is always added to the base name. If "x" and "x_1" are taken, the result is
        // "x_2".
        var names = (getFields().stream()
                .map( FieldMapping::getSpec)
                .map( FieldSpec::getName)
                .collect( Collectors.toSet()));
        int attempt = 0;
        String result = name;
        while ( names.contains(result)) {
            attempt++;
            result = name + "_" + attempt;
        }
        return result;
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        List<Map> fieldMappings = fields.stream()
                .map( FieldMapping::toMap)
                .collect(Collectors.toList());
        map.put( "fieldMappings", fieldMappings);
        return map;
    }

    /**
     * "fieldMappings" must be present, since a null list throws in the loop. Fields are added in
     * stored order, and entries that parseField returns as null are skipped.
     */
    @Override
    protected void loadMap(Map map) {
        super.loadMap(map);
        List<Map> fieldMappings = (List<Map>) map.get("fieldMappings");
        for ( var fMap : fieldMappings) {
            FieldMapping field = FieldMapping.fromMap( this, fMap);
            if ( field != null) {
                fields.add( field);
                String name = field.getSpec().getName();
                fieldsByName.put( name, field);
            }
        }
    }

    public abstract NamedMapping createResolver();

    /**
     * Validity is checked before duplicates. A name equal to skipMapping's current name is not
     * counted as in use, so keeping a field's own name passes.
     */
    protected ValidationResult checkName(FieldMapping skipMapping, FieldMapping newField) {
        FieldSpec originalSpec = null;
        if ( skipMapping != null) {
            var fieldName = skipMapping.getSpec().getName();
            var skipField = fieldsByName.get( fieldName);
            originalSpec = (skipField == null ? null : skipField.getSpec());
        }
        var newName = newField.getSpec().getName();
        if ( MongoUtils.checkFieldName(newName) != FieldNameRule.IS_VALID) {
            return NamedMapping.INVALID;
        }
        if ( fieldsByName.containsKey( newName) && (originalSpec == null || !originalSpec.getName().equals(newName))) {
            return NamedMapping.NAME_IN_USE;
        }
        return NamedMapping.NOT_HANDLED;
    }
}
