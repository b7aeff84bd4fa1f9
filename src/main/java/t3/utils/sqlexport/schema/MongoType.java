/*
 * Base of every schema type. Equality and hash use only the FieldType, so two composites with
 * different fields compare equal, and a set of types holds one entry per FieldType.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public abstract class MongoType {
    private final FieldType type;

    public MongoType(FieldType type) {
        this.type = type;
    }

    public FieldType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.toEnumString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MongoType)) return false;
        MongoType mongoType = (MongoType) o;
        return type == mongoType.type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
