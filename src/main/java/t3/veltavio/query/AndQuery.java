/*
 * Conjunction node; the SQL builder joins its operands with AND inside parentheses.
 */
package t3.veltavio.query;

import java.util.List;

public class AndQuery implements Query {
    public final List<Query> operands;

    public AndQuery(List<Query> operands) {
        this.operands = operands;
    }
}
