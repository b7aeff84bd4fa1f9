package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of the expression rule. It does not override getRuleIndex, so it reports the
 * index inherited from ExprContext.
 */
public class IsExprContext extends ExprContext {
	/**
	 * Matches every ExprContext subclass as well, so nested labeled alternatives such as
	 * another IsExprContext all appear here, in source order.
	 */
	public List getExprs() {
		return getRuleContexts(ExprContext.class);
	}

	/**
	 * The index counts only ExprContext children and skips tokens; an i past the last operand
	 * gives null.
	 */
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}

	/**
	 * Types 94 and 104 are fixed numbers and must match the lexer's numbering, or these getters
	 * return null or another token.
	 */
	public TerminalNode getLParenToken() { return getToken(94, 0); }

	public TerminalNode getRParenToken() { return getToken(104, 0); }

	// labeled alternative: takes over the state of the generic expression context
	public IsExprContext(ExprContext ctx) { copyFrom(ctx); }
	/**
	 * enter and exit are overloads; the one called is picked at compile time from the static type
	 * IsExprContext.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitIsExpr(this);
		else return visitor.visitChildren(this);
	}
}
