package app.utils;

import app.utils.document.DocumentField2;
import t3.utils.sqlexport.schema.FieldSpec;

/**
 * The field spec of a scanned schema tree; see {@link DocumentHelper#createSpecFromSchema}.
 */
public final class SqlSchemaFactory {

    private SqlSchemaFactory() {
    }

    public static FieldSpec buildSpec(String name, DocumentField2 schema, boolean merge, boolean multiple,
                                      boolean returnNull) {
        return DocumentHelper.createSpecFromSchema(name, schema, merge, multiple, returnNull);
    }
}
