/*
 * Turns a mapping schema into SQL statements, each wrapped with its statement type, table, an
 * optional second statement and column offsets in a MigrationEndpoints. One AbstractSqlBuilder,
 * taken from the schema's dialect policy, produces every statement. buildCreateTableStatements is
 * the only method that registers table definitions with it; the alter, drop and insert methods
 * pass it only table names. Drop order comes from a reversed topological sort of table references,
 * and insert order from a depth-first walk over each record's foreign-key references, so
 * referenced rows come first.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.veltavio.Statement2;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableDefinition;
import app.utils.CyclicDependencyException;
import app.utils.TopologicalSorter;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.Row;
import t3.utils.sqlexport.model.TableData;
import t3.utils.sqlexport.model.TableRef;

public class StatementBuilder {

	private final MappingSchema sourceSchema;
    private final AbstractSqlBuilder statementBuilder;
    
    public StatementBuilder(MappingSchema sourceSchema) {
        this.sourceSchema = sourceSchema;
        // The policy must already be set on the database; ExportDialect sets it before
        // constructing this.
        this.statementBuilder = sourceSchema.getDatabase().getPolicy().getFormat().createStatementBuilder();
    }
    
    public List buildCreateTableStatements()
    {
        List statements = new ArrayList();
        // Only the first table's call to queryWithFlags gets this flag set; every later table gets
        // false.
        boolean isFirstTable = true;
        for (TableRef tbl : sourceSchema.getTables()) {
            String name = tbl.getName();
            TableDefinition definition = new TableDefinition(name);
            for (ColumnRef col : tbl.getColumns())
            {
                String ncol = col.getName();
                if (col.isForeignKey())
                {
                    // A foreign-key column copies the referenced column's definition and is made
                    // nullable.
                    ForeignKeyColumn fkcol = (ForeignKeyColumn) col;
                    ColumnRef referencedCol = fkcol.getReferencedColumn();
                    String refTable = referencedCol.getTable().getName();
                    String constraintName = sourceSchema.generateConstraintName(name, refTable);
                    definition.addColumn(ncol, referencedCol.getDefinition(),
                            refTable, referencedCol.getName(), constraintName).setNullable(true);
                } else {
                    definition.addColumn(ncol, col.getDefinition());
                }
                // This runs after the foreign-key branch, so a column that is both a primary and a
                // foreign key ends up non-null.
                if (col.isPrimaryKey())
                {
                    definition.findColumn(ncol).ifPresent((entry) -> entry.setNullable(false));
                }
            }
            definition.setPrimaryKey(tbl.getPrimaryKey().getName());
            this.statementBuilder.registerTable(definition);
            Statement2 connection = this.statementBuilder.selectQuery(name);
            // This second statement is the one ExportDialect queues as the create statement's
            // rollback.
            Statement2 targetConnection = this.statementBuilder.queryWithFlags(name, true, false, isFirstTable);
            isFirstTable = false;
            // Offset of each quoted column name within the generated statement
            Map positions = new HashMap();
            String sql = connection.toSqlString();
            for (ColumnRef col : tbl.getColumns())
            {
                // indexOf finds the first occurrence of the quoted name; a name absent from the
                // SQL gets no entry.
                int pos = sql.indexOf(this.statementBuilder.quoteIdentifier(col.getName()));
                if (pos < 0)
                {
                    continue;
                } 
                positions.put(col, pos);
            }
            statements.add(new MigrationEndpoints(SqlStatementType.CREATE_TABLE, connection, targetConnection, tbl, positions));
        }
        return statements;
    }

    public List buildAlterTableStatements()
    {
        // Called before any alter statement is built, after the create step has generated
        // constraint names.
        this.sourceSchema.clearGeneratedNames();
        List statements = new ArrayList();
        for (TableRef tbl : sourceSchema.getTables()) {
            String name = tbl.getName();
            Statement2 connection = this.statementBuilder.addForeignKeysSql(name);
            Statement2 targetConnection = this.statementBuilder.dropForeignKeysSql(name);
            // A table whose add statement is empty is left out; otherwise the drop statement
            // beside it becomes the rollback.
            if (connection.toSqlString().isEmpty()) continue;
            statements.add(new MigrationEndpoints(SqlStatementType.ALTER_TABLE, connection, targetConnection, tbl, Collections.emptyMap()));
        }
        return statements;
    }
    
    // Returns null when the tables cannot be ordered
    private List orderTablesByDependency()
    {
        List allTables = this.sourceSchema.getTables();
        try {
            // Each table depends on the tables it references. A cycle makes the sort throw, which
            // is logged and turned into null.
            return TopologicalSorter.sortByDependenciesStrict(allTables, TableRef::getReferencedTables, (tbl) ->
            {
                return Set.of(tbl);
            }, new HashSet());
        } catch (CyclicDependencyException ex) {
            Logger.error(ex, "Failed to order SQL Table Dependencies");
        }
        return null;
    }
    
    public List buildDropTableStatements(boolean isCascade)
    {
        List statements = new ArrayList();
        boolean isFirstTable = true;
        List orderedTables = this.orderTablesByDependency();
        List tables;
        // With a cycle, the schema's own table order is used unchanged.
        if (orderedTables == null) {
            tables = this.sourceSchema.getTables();
        } else {
            // Drop dependent tables before the tables they reference
            tables = new ArrayList(orderedTables);
            // Example: if orders references customers, the sort gives [customers, orders] and the
            // reverse drops orders first.
            Collections.reverse(tables);
        }
        for (TableRef tbl : (List<TableRef>) tables) {
            String name = tbl.getName();
            Statement2 connection = this.statementBuilder.queryWithFlags(name, false, isCascade, isFirstTable);
            isFirstTable = false;
            if (connection.toSqlString().isEmpty()) continue;
            // Drop statements carry no rollback statement.
            statements.add(new MigrationEndpoints(SqlStatementType.DROP_TABLE, connection, null, tbl, Collections.emptyMap()));
        }
        return statements;
    }
    
    // Adds the row after every row it references through foreign keys
    private void collectTableDependencies(RecordStatements records, Row row, List ordered, Set visited)
    {
        // Marking the row on entry stops repeat visits and ends the walk on reference cycles.
        if (!visited.add(row)) return;
        for (ColumnRef col : row.getValues().keySet())
        {
            if (!col.isForeignKey()) continue;
            ForeignKeyColumn fk = (ForeignKeyColumn) col;
            ColumnIndex indexEntry = row.getValues().get(fk);
            // A foreign key with no value in this row has nothing to be ordered after.
            if (indexEntry == null) continue;
            TableRef refTable = fk.getReferencedTable();
            TableData tableStmts = records.getTableData().get(refTable);
            // The referenced row is looked up among the same record's rows for that table.
            Row refRow = tableStmts.findRow(indexEntry);
            assert refRow != null;
            this.collectTableDependencies(records, refRow, ordered, visited);
        }
        visited.add(row);
        // Appends the row after its references: an order row that references a customer row yields
        // [customer, order].
        ordered.add(row);
    }
    
    private MigrationEndpoints buildInsertStatement(TableData tableData, Row row)
    {
        List columns = new ArrayList();
        List values = new ArrayList();
        Map rowValues = row.getValues();
        // Every table column is listed, so each insert names all columns of its table.
        for (ColumnRef col : tableData.getTable().getColumns())
        {
            columns.add(col.getName());
            ColumnIndex indexEntry = (ColumnIndex) rowValues.get(col);
            if (indexEntry != null)
            {
                values.add(indexEntry.getValue());
                continue;
            }
            // A missing value becomes a typed SQL null. For columns (id, name, note) with only id
            // and name set, note is inserted as null.
            values.add(new SqlValue(col.getType(), null));
        }
        String name = tableData.getTable().getName();
        Statement2 connection = this.statementBuilder.insert(name, columns).build(values);
        return new MigrationEndpoints(SqlStatementType.INSERT_INTO, connection, null, tableData.getTable(), Collections.emptyMap());
    }
    
    public List buildInsertStatements(RecordStatements records)
    {
        HashSet visited = new HashSet();
        List orderedRows = new ArrayList();
        List result = new ArrayList();
        for (TableRef table : this.sourceSchema.getTables()) {
            TableData tableStmts = records.getTableData().get(table);
            // Tables with no data in this record are skipped; rows are walked in the schema's
            // table order.
            if (tableStmts == null) continue;
            for (Row row : tableStmts.getRows())
            {
                this.collectTableDependencies(records, row, orderedRows, visited);
            }
        }
        for (Row row : (List<Row>) orderedRows) {
            // Rows with no values are still marked visited but produce no insert.
            if (row.getValues().isEmpty()) continue;
            // The target table is taken from the row's primary-key cell, not from the loop that
            // reached the row.
            TableRef table = row.getPrimaryKeyCell().getColumn().getTable();
            result.add(this.buildInsertStatement(records.getTableData().get(table), row));
        }
        return result;
    }
}
