/*
 * Negates one predicate; the builder wraps it as ( NOT operand).
 */
package t3.veltavio.query;

public class NotQuery implements Query {
    public final Query operand;

    public NotQuery(Query operand) {
        this.operand = operand;
    }
}
