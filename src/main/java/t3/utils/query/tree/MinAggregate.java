/*
 * Models a MIN aggregate that accepts only an identifier argument and renders it as a MongoDB $min
 * accumulator.
 */
package t3.utils.query.tree;

import org.bson.Document;

class MinAggregate extends Aggregate {
    public MinAggregate(Expression expression) {
        super(expression);
        if (!isIdentifier(expression))
            throw new IllegalArgumentException("argument to MIN must be an identifier");
    }

    @Override
    public String functionName() { return "MIN"; }

    /**
     * The "$" prefix makes the path a field reference: path a.b gives {$min: "$a.b"}.
     */
    @Override
    public Document toAggregateDocument() { return new Document("$min", "$" + getArgumentPath()); }
}
