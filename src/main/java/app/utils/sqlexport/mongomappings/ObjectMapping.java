/*
 * Mapping for OBJECT fields, built on ColumnFactory. Copies go through the copy constructor. toMap
 * adds "type" = OBJECT, and fromMap rebuilds the mapping from the spec, the parent and the saved
 * map.
 */
package app.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.schema.FieldSpec;

/**
 * Mapping of a field of type OBJECT.
 */
public class ObjectMapping extends ColumnFactory {
    public ObjectMapping(FieldSpec spec) {
        super(spec);
    }

    public ObjectMapping(ObjectMapping other) {
        super(other);
    }

    public ObjectMapping copy() {
        return new ObjectMapping(this);
    }

    @Override
    public NamedMapping createResolver() {
        // The resolver gets this mapping in both argument positions.
        return new AstNode( this, this);
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("type", MongoMappingType.OBJECT.name());
        return map;
    }

    public static ObjectMapping fromMap(ContainerMapping parent, Map map) {
        var spec = fieldSpecFromMap(parent, map);
        var m = new ObjectMapping(spec);
        // The parent is attached before loadMap, so loading runs on a node already in its
        // container.
        m.setParent(parent);
        m.loadMap(map);
        return m;
    }

    @Override
    public FieldMapping copyAsFieldMapping() {
        return copy();
    }

    @Override
    public Copyable copyAsNode( ) {
        return copy();
    }
}
