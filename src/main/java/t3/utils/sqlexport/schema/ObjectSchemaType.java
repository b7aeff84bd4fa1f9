/*
 * Schema node for embedded documents: a CompositeSchemaType fixed to FieldType.OBJECT, built empty
 * or from a list of fields, with a fixed display label.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

public class ObjectSchemaType extends CompositeSchemaType {

    public ObjectSchemaType() {
        this(Collections.emptyList());
    }

    public ObjectSchemaType(List<FieldSpec> fields) {
        super(FieldType.OBJECT, fields);
    }

    public static ObjectSchemaType create() {
        return new ObjectSchemaType();
    }

    @Override
    public String toString() {
        return "Object";
    }
}
