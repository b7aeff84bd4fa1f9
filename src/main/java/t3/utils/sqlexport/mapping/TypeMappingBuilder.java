package t3.utils.sqlexport.mapping;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.MappingSchema;

/**
 * Builds the SQL schema a mapping is exported into, named by the caller, in a database of the given
 * SQL format.
 */
public class TypeMappingBuilder {
    private final SqlFormat format;

    public TypeMappingBuilder(SqlFormat format) {
        this.format = format;
    }

    public MappingSchema withName(String name) {
        // Each call creates a new Database, so schemas from separate calls never share one.
        return new MappingSchema(new Database(format), name);
    }
}
