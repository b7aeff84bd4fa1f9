/*
 * evaluate walks a constant expression tree with a fresh visitor and returns the value the root
 * frame received. Literals emit their value and identifiers emit their path. Lists and maps become
 * ArrayList and Document through the frames inherited from ValueStackVisitor. Aggregates, stars,
 * joins, comparisons, aliases and group references all throw.
 */
package t3.utils.query.tree;

/**
 * Returns a plain value described by a constant expression tree.
 */
public class ValueEvaluator extends ValueStackVisitor {
    /**
     * A new instance per call keeps the frame stack and root value separate between evaluations;
     * for example, a list of literals 1 and 2 yields [1, 2].
     */
    public static Object evaluate(Expression tree) {
        ValueEvaluator visitor = new ValueEvaluator();
        tree.accept(visitor);
        return visitor.result();
    }

    @Override
    void visitLiteral(Constant constant) { emit(constant.getValue()); }
    @Override
    void visitField(Identifier identifier) { emit(identifier.getPath()); }
    @Override
    void visitAggregate(Aggregate aggregate) { throw new IllegalArgumentException("unexpected " + aggregate); }
    @Override
    void visitStar(StarExpression star) { throw new IllegalArgumentException("unexpected " + star); }
    @Override
    void visitJoin(Join join) { throw new IllegalArgumentException("unexpected " + join); }
    @Override
    void visitComparison(OperatorExpression operator, Expression comparison) { throw new IllegalArgumentException("unexpected " + comparison); }
    @Override
    void visitAlias(ColumnRef ref, Expression index) { throw new IllegalArgumentException("unexpected " + index); }
    @Override
    void visitGroupRef(AggregateProjection aggregate, Expression comparison) { throw new IllegalArgumentException("unexpected " + comparison); }
}
