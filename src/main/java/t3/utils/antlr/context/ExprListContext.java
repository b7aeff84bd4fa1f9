/*
 * Parse-tree node for an expression list whose accessors pick its ExprContext children and COMMA
 * tokens out of the child list, while the listener and visitor hooks route tree walks to the
 * exprList callbacks.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule exprList of the SQL grammar (see SqlParser).
 */
public class ExprListContext extends ParserRuleContext {
	/**
	 * Returns the expression children in source order, or an empty list when there are none.
	 */
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	/**
	 * The index counts only ExprContext children, so commas are skipped; an index past the last
	 * expression yields null.
	 */
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	/**
	 * The index counts only COMMA tokens; an index past the last comma yields null.
	 */
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public ExprListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_exprList; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Any other listener type gets no callback for this node.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterExprList(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitExprList(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor still descends into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitExprList(this);
		else return visitor.visitChildren(this);
	}
}
