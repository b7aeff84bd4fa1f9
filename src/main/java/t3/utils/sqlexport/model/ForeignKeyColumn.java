/*
 * A column that points at another table. Its type is read from that table's primary key on each
 * call, so it follows changes to the key and is null while there is none.
 */
package t3.utils.sqlexport.model;

import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;

public class ForeignKeyColumn extends ColumnRef {
    private final TableRef referencedTable;

    public ForeignKeyColumn(TableRef table, String name, TableRef referencedTable, ColumnInfo defaultDef) {
        // The column info's type goes only into the stored field, which ColumnRef.equals and
        // hashCode read directly.
        super(table, name, defaultDef.getSqlType(), defaultDef);
        this.referencedTable = referencedTable;
    }

    public TableRef getReferencedTable() {
        return referencedTable;
    }

    public ColumnRef getReferencedColumn() {
        return referencedTable.getPrimaryKey();
    }

    @Override
    public SqlType getType() {
        SqlType type = null;
        ColumnRef column;
        column = getReferencedColumn();

        if (column != null) {
            type = column.getType();
        }

        return type;
    }
}
