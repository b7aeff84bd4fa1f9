/*
 * Static factories for predicate trees; the column-list helpers AND together one equality test per
 * column, each compared against the same bound parameter.
 */
package t3.veltavio.query;

import java.util.List;
import java.util.stream.Collectors;

public class Queries {
    public static Query andColumnList(List<String> columnNames) {
        return and(columnNames.stream().map(EqualsQuery::new).collect(Collectors.toList()));
    }

    public static Query andColumnNames(String... columnNames) {
        // List.of throws NullPointerException on a null array or a null column name.
        return andColumnList(List.of(columnNames));
    }

    public static Query and(List<Query> operands) {
        return new AndQuery(operands);
    }

    public static Query andOf(Query... operands) {
        return and(List.of(operands));
    }

    public static Query or(List<Query> operands) {
        return new OrQuery(operands);
    }

    public static Query orOf(Query... operands) {
        return or(List.of(operands));
    }
}
