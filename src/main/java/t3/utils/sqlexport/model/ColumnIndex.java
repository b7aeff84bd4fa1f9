/*
 * Pairs a SQL value with the column it fills. Instances come only from the static factories,
 * because the constructor is private. nullOf stores the default value for the column's type, and
 * of(SqlValue) wraps the value as given. of(Object) first converts the raw value to the column's
 * type through ValueConverter. toString prints "(null)" when either the wrapper or its inner value
 * is null.
 */
package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ValueConverter;

public class ColumnIndex {
    private SqlValue value;
    private ColumnRef column;

    private ColumnIndex(SqlValue value, ColumnRef column) {
        this.value = value;
        this.column = column;
    }

    public SqlValue getValue() {
        return value;
    }

    public ColumnRef getColumn() {
        return column;
    }

    @Override
    public String toString() {
        if (value == null) {
            return "(null)";
        }

        if (value.getValue() == null) {
            return "(null)";
        }

        return value.getValue().toString();
    }

    public static ColumnIndex nullOf(ColumnRef column) {
        // getType is overridden by ForeignKeyColumn, so for a foreign key this is the referenced
        // primary key's type, or null while that table has no primary key.
        SqlType type = column.getType();
        SqlValue nullValue = new SqlValue(type);
        Object defaultValue = nullValue.defaultValue();

        return new ColumnIndex(new SqlValue(type, defaultValue), column);
    }

    public static ColumnIndex of(SqlValue value, ColumnRef column) {
        return new ColumnIndex(value, column);
    }

    public static ColumnIndex of(Object value, ColumnRef column) {
        SqlValue newValue = ValueConverter.toSqlValue(column.getType(), value);

        return new ColumnIndex(newValue, column);
    }
}
