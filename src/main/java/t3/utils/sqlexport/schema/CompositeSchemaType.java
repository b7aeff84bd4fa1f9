/*
 * Base for object and array schema nodes: holds child FieldSpecs keyed by name in insertion order,
 * and allows lookup by name or by instance.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.FieldType;

public abstract class CompositeSchemaType extends MongoType {

    /**
     * Re-adding a name replaces the stored spec but keeps its original position, since
     * LinkedHashMap does not reorder on overwrite.
     */
    private final LinkedHashMap<String, FieldSpec> fields;

    public CompositeSchemaType(FieldType type) {
        this(type, Collections.emptyList());
    }

    public CompositeSchemaType(FieldType type, List<FieldSpec> fields) {
        super(type);
        this.fields = buildFieldMap(fields);
    }

    public List<FieldSpec> getFieldList() {
        // Returns a read-only snapshot that later additions do not change; the FieldSpec objects
        // in it are shared, not copied.
        return Collections.unmodifiableList(new LinkedList<>(fields.values()));
    }

    public FieldSpec getField(String path) {
        return fields.get(path);
    }

    public boolean hasField(String path) { return fields.containsKey(path); }

    /**
     * FieldSpec does not override equals, so this is an identity scan over the stored values.
     */
    public boolean containsField(FieldSpec field) { return fields.containsValue(field); }
    
    public void addField(FieldSpec field) { fields.put(field.getName(), field); }

    private static LinkedHashMap<String, FieldSpec> buildFieldMap(List<FieldSpec> fields) {
        LinkedHashMap<String, FieldSpec> fieldMap = new LinkedHashMap<>();
        for (FieldSpec field : fields) {
            fieldMap.put(field.getName(), field);
        }
        return fieldMap;
    }

}
