/*
 * Parse-tree node for rule index 60 exposing tokens of types 8, 3 and 35 and optional
 * TableNameContext, ExprContext and ColumnAliasContext children, each the first match or null. Its
 * listener and visitor hooks call enterCallStatement, exitCallStatement and visitCallStatement.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ResultColumnContext extends ParserRuleContext {
	public TerminalNode getSemicolonToken() { return getToken(8, 0); }
	public TableNameContext getIdentifier() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode getLeftParenToken() { return getToken(3, 0); }
	/**
	 * Looks for the first child of type ExprContext, so a subclass node such as
	 * NullCheckExprContext or LikeExprContext also matches.
	 */
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * Returns null when no ColumnAliasContext child exists.
	 */
	public ColumnAliasContext getArguments() {
		return getRuleContext(ColumnAliasContext.class,0);
	}
	public TerminalNode getRightParenToken() { return getToken(35, 0); }
	public ResultColumnContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 60; }
	/**
	 * Walkers call enterRule before descending into the children and exitRule after them; a
	 * listener that is not a ParseListener is ignored here.
	 */
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCallStatement(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCallStatement(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitCallStatement(this);
		else return visitor.visitChildren(this);
	}
}
