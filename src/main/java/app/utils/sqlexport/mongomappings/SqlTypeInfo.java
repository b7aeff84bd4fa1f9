/*
 * Keeps an owner schema mapping beside a named mapping copied from another one, and its validate
 * accepts every existing and new mapping pair as VALID.
 */
package app.utils.sqlexport.mongomappings;

class SqlTypeInfo extends NamedMapping {

    final SqlSchemaMapping owner;

    SqlTypeInfo(SqlSchemaMapping owner, SqlSchemaMapping other) {
        super(other);
        this.owner = owner;
    }

    @Override
    protected ValidationResult validate(FieldMapping existingMapping, FieldMapping newMapping) {
        return VALID;
    }

}
