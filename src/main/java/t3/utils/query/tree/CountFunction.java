/*
 * Builds the COUNT aggregate, which accepts an identifier or '*' and always becomes a per-document
 * sum of one.
 */
package t3.utils.query.tree;

import org.bson.Document;

class CountFunction extends Aggregate {

    public CountFunction(Expression expression) {
        super(expression);
        // Checked after super(), which must come first; any other argument, such as a literal, is
        // rejected.
        if (!isIdentifier(expression) && !(expression instanceof StarExpression)) {
            throw new IllegalArgumentException("argument to COUNT must be an identifier or '*'");
        }
    }

    @Override
    public String functionName() {
        return "COUNT";
    }

    @Override
    public String getArgumentPath() {
        if (getWrappedValue() instanceof StarExpression) {
            return "*";
        }
        return super.getArgumentPath();
    }

    @Override
    public Identifier getArgument() {
        if (getWrappedValue() instanceof StarExpression) {
            // COUNT(*) names no field, so callers get null here instead of an Identifier.
            return null;
        }
        return super.getArgument();
    }

    @Override
    public Document toAggregateDocument() {
        // {$sum: 1} adds one for each document in the group, whatever the argument is.
        return new Document("$sum", 1);
    }

}
