/*
 * SUM over a single identifier, rendered as {$sum: "$path"}. The constructor rejects any argument
 * that is not an identifier.
 */
package t3.utils.query.tree;

import org.bson.Document;

class SumAggregate extends Aggregate {
	public SumAggregate(Expression e) {
		super(e);
		if (!isIdentifier(e))
			throw new IllegalArgumentException("argument to SUM must be an identifier");
	}

	/** {@inheritDoc} */
	@Override
	public String functionName() {
		return "SUM";
	}

	/** {@inheritDoc} */
	@Override
	public Document toAggregateDocument() {
		return new Document("$sum", "$" + getArgumentPath());
	}
}
