/*
 * Base of visitable operations, with factories that wrap an operator name, a column identifier or
 * an aggregate in the matching subclass.
 */
package t3.utils.query.tree;

public abstract class Operation {

    abstract void accept(ExpressionVisitor visitor, Expression context);

    public static Operation ofName(String operator) {
        return new OperatorExpression(operator);
    }

    public static Operation ofColumn(Identifier column) {
        return new ColumnRef(column);
    }

    public static Operation ofAggregate(Aggregate function) {
        return new AggregateProjection(function);
    }

}
