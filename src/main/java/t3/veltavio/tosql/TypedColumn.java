package t3.veltavio.tosql;

/**
 * A foreign key column: it carries the referenced table and column and the name of its constraint
 * alongside the generic column info.
 */
public class TypedColumn extends Column {

    private String referencedTable;
    private String referencedColumn;
    private String constraintName;

    TypedColumn(String name, ColumnInfo info, String referencedTable, String referencedColumn, String constraintName) {
        super(name, info);
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
        this.constraintName = constraintName;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String getReferencedColumn() {
        return referencedColumn;
    }

    public String getConstraintName() {
        return constraintName;
    }

}
