/*
 * Translates a HAVING expression into a filter document stored in the Scope and records the group
 * keys and aggregates it references. apply drives the visitor, requires the result to be a
 * Document and hands it, the aggregates and the group keys to the scope. A bare constant,
 * identifier or aggregate is rejected at top level. Inside a comparison, constants are emitted as
 * their values, operators as their operator strings, column aliases as identifier names checked
 * against GROUP BY, and aggregate projections by their field names.
 */
package t3.utils.query.tree;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

/**
 * Parse tree processing for SELECT ... HAVING clauses.
 */
public class HavingClause extends ClauseRestriction {

	@Override
	protected String clauseName() {
		return "HAVING";
	}

	Set aggregates = new HashSet();
	Set groupKeys = new HashSet();

	public HavingClause(Scope scope) {
		super(scope);
	}

	public void apply(Expression e) {
        e.accept(this);
        Object result = result();
		if (!(result instanceof Document))
			throw new IllegalArgumentException(clauseName() + " clause must have produced a document");
		getScope().setHaving((Document)result);
		getScope().addAggregates(aggregates);
		getScope().addIdentifiers(groupKeys);
	}

	@Override
	void visitLiteral(Constant constant) {
		if (depth() == 0) {
			throw new IllegalArgumentException(clauseName() + " clause may not be just a constant value");
		}
		emit(constant.getWrappedValue());
	}

	@Override
	void visitField(Identifier identifier) {
		if (depth() == 0) {
			throw new IllegalArgumentException(clauseName() + " clause may not be just an identifier");
		}
		throw new NotImplementedException(clauseName() + " clause does not currently support comparison with " + identifier);
	}

	@Override
	void visitAggregate(Aggregate aggregate) {
		if (depth() == 0) {
			throw new IllegalArgumentException(clauseName() + " clause may not be just an aggregate");
		}
		throw new NotImplementedException(clauseName() + " clause does not currently support comparison with " + aggregate);
	}

	@Override
	void visitComparison(OperatorExpression operator, Expression e) {
		emit(operator.getOperator());
	}

	@Override
	void visitAlias(ColumnRef column, Expression e) {
		Identifier identifier = column.getIdentifier();
		checkUnambiguous(identifier);
		checkInGroupBy(identifier);
		groupKeys.add(identifier);
		emit(column.getIdentifierName());
	}

	@Override
	void visitGroupRef(AggregateProjection projection, Expression e) {
		Aggregate aggregate = projection.getAggregate();
		checkAggregateQualifier(aggregate);
		aggregates.add(aggregate);
		emit(projection.getFieldName());
	}

	/**
	 * Accepts an identifier that equals a GROUP BY key or is nested under one. With the key "t.a",
	 * both "t.a" and "t.a.b" pass, while "t.b" throws.
	 */
	private void checkInGroupBy(Identifier identifier) {
		for (Identifier groupKey : getScope().getGroupBy()) {
			if (groupKey.equals(identifier) || groupKey.isParentOf(identifier)) {
				return;
			}
		}
		throw new IllegalArgumentException(identifier + " must be present in GROUP BY");
	}
}
