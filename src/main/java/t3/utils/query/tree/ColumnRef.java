package t3.utils.query.tree;

import java.util.Objects;

/**
 * A filter key that names a field: {"a.b": ...}.
 */
public class ColumnRef extends Operation {
    private final Identifier identifier;

    public ColumnRef(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * The field path the key is written as.
     */
    public String getIdentifierName() {
        return identifier.getPath();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColumnRef that = (ColumnRef) o;
        // Equality and hash use only the identifier, so two references to the same field make the
        // same key.
        return Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier);
    }

    @Override
    public String toString() {
        return identifier.toString();
    }

    @Override
    void accept(ExpressionVisitor visitor, Expression value) {
        // Passes the visitor the value this key maps to along with the key.
        visitor.visitAlias(this, value);
    }
}
