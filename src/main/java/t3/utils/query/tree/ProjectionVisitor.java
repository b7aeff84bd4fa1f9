/*
 * Turns the result columns of a SELECT into a projection expression tree. visitExprList visits
 * each column. If any column is *, the whole list collapses to a single StarExpression; otherwise
 * the columns are wrapped in an ExpressionList.
 */
package t3.utils.query.tree;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.antlr.context.ResultColumnContext;
import t3.utils.antlr.context.ResultColumnsContext;

/**
 * Parser visitor for SELECT clauses populating a project document.
 */
public class ProjectionVisitor extends MongoFilterVisitor {
	
	public ProjectionVisitor(String sql) {
		super(sql);
	}

	public Expression visitExprList(ResultColumnsContext tree) {
		List list = (List) tree.resultColumns().stream().map(this::visitResultColumn).collect(Collectors.toList());
		if (list.stream().anyMatch(StarExpression.class::isInstance)) {
			return new StarExpression();
		}
		return new ExpressionList(list);
	}
	
	/**
	 * The checks run in order. A column that names a table fails, a column with no expression is
	 * taken as *, a column with arguments fails as an alias, and anything else is visited as an
	 * expression.
	 */
	public Expression visitResultColumn(ResultColumnContext tree) {
		if (tree.getIdentifier() != null) {
			throw new SqlSyntaxException(source, tree, "No support for result column by table name");
		} else if (tree.getExpr() == null) {
			return new StarExpression();
		} else if (tree.getArguments() != null) {
			throw new SqlSyntaxException(source, tree, "column aliases are not supported");
		} else {
			return (Expression)visit(tree.getExpr());
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object visitCallStatement(ResultColumnContext tree) {
		return visitResultColumn(tree);
	}

	/** {@inheritDoc} */
	@Override
	public Object visitExpressionList(ResultColumnsContext tree) {
		return visitExprList(tree);
	}
	
}
