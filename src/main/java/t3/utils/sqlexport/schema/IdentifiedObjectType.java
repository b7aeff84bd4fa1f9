/*
 * Object schema for a document identified by its _id field; getIdField returns null when no field
 * of that name is present.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

public class IdentifiedObjectType extends ObjectSchemaType {

    public static final String ID_FIELD = "_id";

    public IdentifiedObjectType() {
        super(Collections.emptyList());
    }

    public IdentifiedObjectType(List<FieldSpec> fields) {
        super(fields);
    }

    public IdentifiedObjectType(ObjectSchemaType type) {
        // Copies the field list but shares its FieldSpec instances with the source type.
        super(type.getFieldList());
    }

    public FieldSpec getIdField() {
        return getField(ID_FIELD);
    }
}
