package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the MultiplicativeExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class MultiplicativeExpressionContext extends SingleExpressionContext {
	/**
	 * This returns all operands in child order, the same list as getSingleExpressions.
	 */
	public List<SingleExpressionContext> getSingleExpression() {
		return getRuleContexts(SingleExpressionContext.class);
	}
	/**
	 * i counts only expression children. One past the last gives null.
	 */
	public SingleExpressionContext getSingleExpression(int i) {
		return getRuleContext(SingleExpressionContext.class,i);
	}
	/**
	 * To find the operator, check getMultiply, getDivide and getModulus. Each returns null when
	 * its token type is absent.
	 */
	public TerminalNode getMultiply() { return getToken(25, 0); }
	public TerminalNode getDivide() { return getToken(26, 0); }
	public TerminalNode getModulus() { return getToken(27, 0); }
	/**
	 * copyFrom takes over the state of the generic node built before this alternative was chosen.
	 */
	public MultiplicativeExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterMultiplicativeExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitMultiplicativeExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast to the TreeVisitor type is unchecked. A mismatched result fails only at the
		// caller.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitMultiplicativeExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
}
