package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlException;
import t3.veltavio.schema.ColumnValue;
import t3.veltavio.schema.Row;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlType2;

/**
 * Reads the rows of a query one by one. Closing the cursor closes the result set and the statement
 * that produced it.
 */
public class ResultCursor implements Iterator<Row>, AutoCloseable {
    private final VeltaVioEditor editor;
    private final Statement statement;
    private final ResultSet resultSet;
    private final List<SqlColumn> columns = new ArrayList<>();
    /**
     * Whether the result set already stands on the row the next call to next() returns.
     */
    private boolean fetched;
    /**
     * Meaningful only while fetched is true.
     */
    private boolean hasRow;

    public ResultCursor(VeltaVioEditor editor, Statement statement, ResultSet resultSet) throws SQLException {
        this.editor = editor;
        this.statement = statement;
        this.resultSet = resultSet;
        ResultSetMetaData metaData = resultSet.getMetaData();
        // JDBC column indexes start at 1.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            columns.add(new SqlColumn(metaData.getColumnLabel(i), SqlType2.byCode(metaData.getColumnType(i)),
                    metaData.getColumnTypeName(i), metaData.getPrecision(i)));
        }
    }

    @Override
    public boolean hasNext() {
        // The result set advances at most once per row, so calling hasNext() repeatedly never
        // skips a row.
        if (!fetched) {
            try {
                hasRow = resultSet.next();
            } catch (SQLException e) {
                throw new SqlException("Unable to read the next row: " + e.getMessage(), e);
            }
            fetched = true;
        }
        return hasRow;
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Cleared before the columns are read, so the next hasNext() moves on even if reading this
        // row throws.
        fetched = false;
        List<String> names = new ArrayList<>();
        for (SqlColumn column : columns) {
            names.add(column.getName());
        }
        Row row = new Row(names);
        try {
            for (int i = 0; i < columns.size(); i++) {
                // wasNull() reports on the column read last, so it must follow getObject for the
                // same column with no other read in between.
                Object value = resultSet.getObject(i + 1);
                row.setValue(columns.get(i).getName(), new ColumnValue(columns.get(i), value, resultSet.wasNull()));
            }
        } catch (SQLException e) {
            throw new SqlException("Unable to read a row: " + e.getMessage(), e);
        }
        return row;
    }

    /**
     * The columns of the result, in result order.
     */
    public List<SqlColumn> getColumns() {
        return columns;
    }

    /**
     * Reads all remaining rows into memory.
     */
    public List<Row> readAll() {
        List<Row> rows = new ArrayList<>();
        // Only rows not yet taken by next() are collected. Every row is held in memory.
        while (hasNext()) {
            rows.add(next());
        }
        return rows;
    }

    @Override
    public void close() {
        // Each close has its own try, so a failure closing the result set still closes the
        // statement. Failures are logged, never thrown.
        try {
            resultSet.close();
        } catch (SQLException e) {
            Logger.warn(e);
        }
        try {
            statement.close();
        } catch (SQLException e) {
            Logger.warn(e);
        }
    }
}
