/*
 * Models an aggregate function call over a single argument and builds its MongoDB accumulator
 * document. create maps an SQL function name to a subclass. Each subclass supplies functionName
 * and toAggregateDocument, and getExpression renders text such as "SUM(t.a)" that toString also
 * uses.
 */
package t3.utils.query.tree;

import org.bson.Document;

/**
 * A field function used in SELECT clauses and GROUP BY / HAVING.
 */
public abstract class Aggregate extends NonTerminalExpression {

	protected Aggregate(Expression e) {
		super(e);
	}

	/**
	 * The argument count is checked before the name, so COUNT(a, b) fails on its arity. The switch
	 * on String is case-sensitive, so "avg" falls through to the not-supported exception.
	 */
	public static Aggregate create(String name, ExpressionList args) {
		if (args.size() != 1)
			throw new IllegalArgumentException("aggregate functions support a single argument");
		switch (name) {
		case "AVG":
			return new AvgAggregate(args.get(0));
		case "COUNT":
			return new CountFunction(args.get(0));
		case "MAX":
			return new MaxAggregate(args.get(0));
		case "MIN":
			return new MinAggregate(args.get(0));
		case "STDEV":
			return new StdDevAggregate(args.get(0));
		case "STDEVP":
			return new StdDevPopFunction(args.get(0));
		case "SUM":
			return new SumAggregate(args.get(0));
		}
		throw new IllegalArgumentException("aggregate function " + name + " not supported");
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getExpression() + " (AGGREGATE)";
	}

	public String getExpression() {
		return functionName() + "(" + getArgumentPath() + ")";
	}
	
	public abstract String functionName();

	public String getArgumentPath() {
		return ((Identifier)getWrappedValue()).getPath();
	}

	public Identifier getArgument() {
		return (Identifier)getWrappedValue();
	}

	public abstract Document toAggregateDocument();

	/** {@inheritDoc} */
	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitAggregate(this);
	}

}
