/*
 * Models a STDEV aggregate that accepts only an identifier argument and renders it as MongoDB's
 * sample standard deviation accumulator $stdDevSamp.
 */
package t3.utils.query.tree;

import org.bson.Document;

class StdDevAggregate extends Aggregate {
    public StdDevAggregate(Expression expression) {
        super(expression);
        if (!isIdentifier(expression))
            throw new IllegalArgumentException("argument to STDEV must be an identifier");
    }

    @Override
    public String functionName() { return "STDEV"; }

    @Override
    public Document toAggregateDocument() { return new Document("$stdDevSamp", "$" + getArgumentPath()); }
}
