package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the LogicalAndExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class LogicalAndExpressionContext extends SingleExpressionContext {
	/**
	 * This returns all operand expressions in child order. getSingleExpressions returns the same
	 * list.
	 */
	public List<SingleExpressionContext> getSingleExpression() {
		return getRuleContexts(SingleExpressionContext.class);
	}
	/**
	 * i counts only SingleExpressionContext children. An index past the last operand gives null.
	 */
	public SingleExpressionContext getSingleExpression(int i) {
		return getRuleContext(SingleExpressionContext.class,i);
	}
	/**
	 * Only the first token of type 45 is returned.
	 */
	public TerminalNode getAnd() { return getToken(45, 0); }
	/**
	 * copyFrom takes over the parent, invoking state and tokens of the generic node built before
	 * this alternative was chosen.
	 */
	public LogicalAndExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterLogicalAndExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitLogicalAndExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast to the TreeVisitor type is unchecked. A wrong result type shows up only at the
		// caller.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitLogicalAndExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
}
