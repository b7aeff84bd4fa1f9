/*
 * Models one table column as a name, a ColumnInfo type spec, nullability, an auto-increment flag,
 * a comment and the quoted name a dialect produced. The constructor rejects a null name, spec or
 * spec SqlType, so getSqlType can read through the spec without null checks. setNullable and
 * setAutoIncrement return the column for chaining, and setAutoIncrement checks the spec's current
 * SqlType, so the type must be settled before the flag is turned on.
 */
package t3.veltavio.tosql;

import com.google.common.base.Preconditions;

/**
 * Similar to a sql column.
 */
public class Column implements java.lang.Cloneable {
    private final String name;
    private final ColumnInfo typeSpec;
    private boolean nullable = true;
    private boolean autoIncrement;
    private String comment = "";
    /**
     * The name as a dialect quoted it in its CREATE TABLE, or null before that.
     */
    private String escapedName;

    public Column(String name, ColumnInfo typeSpec) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(typeSpec);
        Preconditions.checkNotNull(typeSpec.getSqlType());
        this.name = name;
        this.typeSpec = typeSpec;
    }

    /**
     * Shares the other column's ColumnInfo instance rather than making a new one, so a change made
     * to that spec through either column shows in both.
     */
    public Column(Column other) {
        this.name = other.name;
        this.typeSpec = other.typeSpec;
        this.nullable = other.nullable;
        this.autoIncrement = other.autoIncrement;
    }


    public String getName() {
        return name;
    }

    public SqlType getSqlType() {
        return typeSpec.getSqlType();
    }

    public ColumnInfo getTypeSpec() {
        return typeSpec;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Column setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public Column setAutoIncrement(boolean autoIncrement) {
        // Only INT32 and INT64 may take true; any type may take false, so clearing the flag always
        // succeeds, while a TEXT column given true throws.
        switch (getSqlType()) {
            case INT32:
            case INT64:
                break;
            default:
                if (autoIncrement) {
                    throw new IllegalArgumentException("Only integer columns can be auto-incremented.");
                }
        }
        this.autoIncrement = autoIncrement;
        return this;
    }

    public void setEscapedName(String escapedName) {
        this.escapedName = escapedName;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    @Override
    public String toString() {
        // Prints the abstract enum name, e.g. "id INT64", not a dialect's native type.
        return String.format("%s %s", name, typeSpec.getSqlType());
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
