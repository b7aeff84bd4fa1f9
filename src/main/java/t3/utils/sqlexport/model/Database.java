/*
 * Root of the model. It keeps schemas by name in creation order, plus one dialect-settings object
 * that schemas and tables read each time they make a table, column or constraint name. The
 * no-argument constructor uses the MySQL format.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlFormat;

public class Database {
    private Map<String, MappingSchema> schemas;
    private SqlDialectSettings policy;

    public Database() {
        this.schemas = new LinkedHashMap<>();
        policy = new SqlDialectSettings(SqlFormat.MYSQL);
    }

    public Database(SqlFormat format) {
        this.schemas = new LinkedHashMap<>();
        policy = new SqlDialectSettings(format);
    }

    public SqlDialectSettings getPolicy() {
        return policy;
    }

    public void setPolicy(SqlDialectSettings policy) {
        this.policy = policy;
    }

    public List<MappingSchema> getSchemas() {
        // Returns a snapshot copy: schemas created later do not appear in a list already returned,
        // and the list cannot be modified.
        return Collections.unmodifiableList(new ArrayList<>(schemas.values()));
    }

    public MappingSchema getSchema(String name) {
        return schemas.get(name);
    }

    public MappingSchema createSchema(String name) {
        // An existing name yields null and leaves the registered schema in place.
        if (schemas.containsKey(name)) {
            return null;
        }

        MappingSchema schema = new MappingSchema(this, name);
        schemas.put(name, schema);

        return schema;
    }
}
