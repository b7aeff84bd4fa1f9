/*
 * MAX over a single identifier, rendered as {$max: "$path"}. The constructor rejects any argument
 * that is not an identifier.
 */
package t3.utils.query.tree;

import org.bson.Document;

class MaxAggregate extends Aggregate {
	public MaxAggregate(Expression e) {
		super(e);
		if (!isIdentifier(e)) {
			throw new IllegalArgumentException("argument to MAX must be an identifier");
		}
	}

	/** {@inheritDoc} */
	public String functionName() {
		return "MAX";
	}

	/** {@inheritDoc} */
	@Override
	public Document toAggregateDocument() {
		return new Document("$max", "$" + getArgumentPath());
	}

}
