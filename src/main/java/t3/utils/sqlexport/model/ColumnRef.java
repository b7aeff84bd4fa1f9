/*
 * Describes one column by its name, SQL type, column definition and owning table. Key status is
 * derived rather than stored: the column counts as the primary key only while the table's primary
 * key is this very instance, and as a foreign key when its class is ForeignKeyColumn. equals
 * matches name, table and the stored type field, while hashCode uses name and type only; the two
 * stay consistent because equal columns share both.
 */
package t3.utils.sqlexport.model;

import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;

public class ColumnRef {
    private final String name;
    private final SqlType type;
    private final ColumnInfo definition;
    private final TableRef table;

    public ColumnRef(TableRef table, String name, SqlType type, ColumnInfo colDef) {
        this.name = name;
        this.type = type;
        this.table = table;
        this.definition = colDef;
    }

    public String getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }

    public ColumnInfo getDefinition() {
        return definition;
    }

    public TableRef getTable() {
        return table;
    }

    public boolean isPrimaryKey() {
        return (getTable().getPrimaryKey() == this);
    }

    public boolean isForeignKey() {
        return (this instanceof ForeignKeyColumn);
    }

    /**
     * The table removes the column only when this instance is the one registered under its name;
     * otherwise nothing changes.
     */
    public void drop() {
        getTable().removeColumn(this);
    }

    public String describe() {
        StringBuilder s = new StringBuilder();

        // For column id of table orders in schema shop, this gives "shop.orders.id (" followed by
        // the type and ")".
        if (table != null) {
            s.append(table.qualifiedName());
            s.append(".");
        }

        s.append(name);
        s.append(" (");
        s.append(type);
        s.append(")");

        return s.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ColumnRef descriptor = (ColumnRef) o;

        if (!name.equals(descriptor.name)) {
            return false;
        }

        // TableRef.equals compares names only, so same-named columns of same-named tables in
        // different schemas are equal.
        if (!table.equals(descriptor.table)) {
            return false;
        }

        return (type == descriptor.type);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "SqlColumn{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", table='" + table.getName() + '\'' +
                '}';
    }
}
