/*
 * Builds the STDEVP aggregate, which accepts only an identifier.
 */
package t3.utils.query.tree;

import org.bson.Document;

class StdDevPopFunction extends Aggregate {

    public StdDevPopFunction(Expression expression) {
        super(expression);

        if (!isIdentifier(expression)) {
            throw new IllegalArgumentException("argument to STDEVP must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "STDEVP";
    }

    @Override
    public Document toAggregateDocument() {
        // A field path such as a.b becomes {$stdDevPop: "$a.b"}; the $ prefix marks it as a field
        // reference.
        return new Document("$stdDevPop", "$" + getArgumentPath());
    }

}
