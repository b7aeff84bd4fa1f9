/*
 * Wraps one Aggregate as an Operation so a projected aggregate can be visited and compared.
 * Equality, hash and text all come from the wrapped aggregate, and a visit goes to the visitor's
 * group-reference hook.
 */
package t3.utils.query.tree;

import java.util.Objects;

public class AggregateProjection extends Operation {

    private Aggregate aggregate;

    public AggregateProjection(Aggregate aggregate) {
        this.aggregate = aggregate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AggregateProjection that = (AggregateProjection) o;
        return Objects.equals(aggregate, that.aggregate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aggregate);
    }

    @Override
    public String toString() {
        return aggregate.toString();
    }

    public String getFieldName() {
        return aggregate.getExpression();
    }

    public Aggregate getAggregate() {
        return aggregate;
    }

    @Override
    void accept(ExpressionVisitor visitor, Expression existing) {
        // The aggregate is reported through visitGroupRef, together with the expression that holds
        // it.
        visitor.visitGroupRef(this, existing);
    }

}
