/*
 * Mutable fluent SELECT description: a factory fixes the result columns, then from, where and
 * limit fill in the table, the predicate and the row cap.
 */
package t3.veltavio.query;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class SelectQuery {
    public String table;
    public List<String> columns;
    public Query where;
    /**
     * Zero or less, including this default of -1, makes the builder omit LIMIT.
     */
    public int limit = -1;

    public static SelectQuery select(String... columns) {
        return selectList(List.of(columns));
    }

    public static SelectQuery selectList(List<String> columns) {
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("A query requires at least one result column.");
        }
        SelectQuery query = new SelectQuery();
        // The copy is unmodifiable and rejects null column names.
        query.columns = List.copyOf(columns);
        return query;
    }

    public SelectQuery from(String table) {
        Validate.notNull(table);
        this.table = table;
        return this;
    }

    public SelectQuery where(Query where) {
        this.where = where;
        return this;
    }

    public SelectQuery limit(int limit) {
        this.limit = limit;
        return this;
    }
}
