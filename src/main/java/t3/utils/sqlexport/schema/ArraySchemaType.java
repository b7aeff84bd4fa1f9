/*
 * Schema node for arrays: a composite that holds named child fields plus a set of element types,
 * so one array can record several kinds of values.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.utils.document.FieldType;

public class ArraySchemaType extends CompositeSchemaType {

    private Set<MongoType> types;

    public ArraySchemaType() {
        this(Collections.emptySet());
    }

    public ArraySchemaType(Set<MongoType> types) {
        super(FieldType.ARRAY);
        this.types = new HashSet<>(types);
    }

    @Override
    public void addField(FieldSpec field) {
        super.addField(field);
        MongoType type = field.getType();
        // Each added field also puts its first type into the set; types with an equal FieldType
        // collapse into one entry.
        types.add(type);
    }

    public Set<MongoType> getTypes() {
        return types;
    }

    public void addTypes(Set<MongoType> types) {
        this.types.addAll(types);
    }

    public static ArraySchemaType create() {
        return new ArraySchemaType();
    }

    @Override
    public String toString() {
        return "Array";
    }
}
