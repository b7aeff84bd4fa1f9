/*
 * Base node of the query expression tree. It holds one wrapped value and offers static tests for
 * the node kinds. Equality and hashing rest on the subclass's toString text, which is computed
 * once and cached. A node that doesn't override accept is reported to the visitor as unknown.
 */
package t3.utils.query.tree;

import org.apache.commons.lang3.NotImplementedException;

public abstract class Expression {

    private final Object wrapped;
    private String cachedString = null;

    public Expression(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public String toString() {
        // Subclasses must override this, because equals and hashCode go through this text; a class
        // that doesn't fails on its first comparison.
        throw new NotImplementedException(getClass().getSimpleName() + " must override toString()");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Expression expression = (Expression)o;
        // Two nodes are equal only when they have the exact same class and print the same text.
        return getCachedString().equals(expression.getCachedString());
    }

    @Override
    public int hashCode() {
        return getCachedString().hashCode();
    }

    /**
     * Synchronized so concurrent first calls store one text; anything toString would print
     * differently later is not seen by equals or hashCode.
     */
    private synchronized String getCachedString() {
        if (cachedString == null) {
            cachedString = toString();
        }
        return cachedString;
    }

    protected Object getWrappedValue() {
        return wrapped;
    }

    /**
     * The wrapped value, as the constants, lists and joins read it.
     */
    public Object getValue() {
        return wrapped;
    }

    protected Object getContent() {
        return wrapped;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitUnknown(this);
    }

    public static boolean isIdentifier(Expression that) {
        return that instanceof Identifier;
    }

    public static boolean isFunction(Expression that) {
        return that instanceof Aggregate;
    }

    public static boolean isLiteral(Expression that) {
        return (that instanceof Constant);
    }

    public static boolean isIdentifierOrFunction(Expression that) {
        return (isIdentifier(that) || isFunction(that));
    }

    public static boolean isValue(Expression that) {
        return (isLiteral(that) || isIdentifierOrFunction(that));
    }

}
