/*
 * Base visitor over expression trees. Each leaf kind has one abstract callback. Lists and maps are
 * walked here, with their children placed between enter and exit hooks so that subclasses can open
 * and close containers around them. Expression nodes call into it from their accept() methods, and
 * visitUnknown is the fallback for node types with no dedicated callback.
 */
package t3.utils.query.tree;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Additional interface for accept() function paired with each implementation of {@link Expression Expression}. All
 * abstract methods correspond to particular expression types which exist in Expression abstraction.
 */
public abstract class ExpressionVisitor {
    /**
     * Throws NotImplementedException naming the node's class, so an Expression subtype that lacks
     * its own accept() fails instead of being skipped.
     */
    void visitUnknown(Expression expr) {
        throw new NotImplementedException(expr.getClass().getSimpleName() + " is not expected by ExpressionVisitor, its accept() must be overridden");
    }
    abstract void visitLiteral(Constant constant);
    abstract void visitField(Identifier identifier);
    abstract void visitAggregate(Aggregate aggregate);
    abstract void visitStar(StarExpression star);
    abstract void visitJoin(Join join);

    /**
     * enterList runs before any child and exitList after the last one, so a subclass can push a
     * container frame in one and pop it in the other; an empty list still gets both calls.
     */
    void visitList(ExpressionList children) {
        enterList(children);
        for (Expression child : (Iterable<Expression>) children) { visitNode(child); }
        exitList(children);
    }
    abstract void enterList(ExpressionList children);
    abstract void visitNode(Expression child);
    abstract void exitList(ExpressionList children);

    /**
     * Each entry reaches visitMapEntry as an operation key plus a child expression, in the map's
     * iteration order, with enterMap and exitMap around the whole map.
     */
    void visitMap(JoinCondition expresionMap) {
        enterMap(expresionMap);
        for (Map.Entry<Operation, Expression> entry : (Set<Map.Entry<Operation, Expression>>) expresionMap.entrySet()) {
            visitMapEntry(entry.getKey(), entry.getValue());
        }
        exitMap(expresionMap);
    }
    abstract void enterMap(JoinCondition expresionMap);
    abstract void visitMapEntry(Operation operation, Expression child);
    abstract void exitMap(JoinCondition expressionMap);

    abstract void visitComparison(OperatorExpression relate, Expression expr);
    abstract void visitAlias(ColumnRef column, Expression index);
    abstract void visitGroupRef(AggregateProjection alias, Expression index);
}
