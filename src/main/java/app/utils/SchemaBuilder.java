package app.utils;

import java.util.Collection;

import t3.utils.sqlexport.schema.FieldSpec;

/**
 * The field spec (schema) of sample documents, e.g. as the starting mapping of data masking;
 * see {@link DocumentHelper#createDetailedSpec}.
 */
public final class SchemaBuilder {

    private SchemaBuilder() {
    }

    /**
     * @param name       the name of the root spec (usually the collection)
     * @param documents  the sample documents (DocumentField2)
     * @param merge      merge the types a field was seen with
     * @param multiple   keep every type of a field
     * @param returnNull keep fields that were only null
     */
    public static FieldSpec build(String name, Collection documents, boolean merge, boolean multiple, boolean returnNull) {
        return DocumentHelper.createDetailedSpec(name, documents, merge, multiple, returnNull);
    }
}
