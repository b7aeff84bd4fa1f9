/*
 * Models an AVG aggregate that accepts only an identifier argument and renders it as a MongoDB
 * $avg accumulator.
 */
package t3.utils.query.tree;

import org.bson.Document;

class AvgAggregate extends Aggregate {
    public AvgAggregate(Expression expression) {
        super(expression);
        if (!isIdentifier(expression))
            throw new IllegalArgumentException("argument to AVG must be an identifier");
    }

    @Override
    public String functionName() { return "AVG"; }

    /**
     * The "$" prefix makes the path a field reference: path a.b gives {$avg: "$a.b"}.
     */
    @Override
    public Document toAggregateDocument() { return new Document("$avg", "$" + getArgumentPath()); }
}
