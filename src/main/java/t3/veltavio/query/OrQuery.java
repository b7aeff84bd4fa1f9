/*
 * Disjunction node; the builder joins its operands with OR inside parentheses.
 */
package t3.veltavio.query;

import java.util.List;

public class OrQuery implements Query {
    public final List<Query> operands;

    public OrQuery(List<Query> operands) {
        this.operands = operands;
    }
}
