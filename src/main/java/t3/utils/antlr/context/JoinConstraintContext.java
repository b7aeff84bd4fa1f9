/*
 * Parse-tree node for rule index 64. It combines single tokens of types 109, 142, 4 and 5, an
 * optional ExprContext child, and a run of ColumnNameContext children with any number of type-6
 * tokens. The run and the tokens are each offered as lists and by position.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for an array literal; items are the ColumnNameContext children in source order.
 */
public class JoinConstraintContext extends ParserRuleContext {
	public TerminalNode getStaticToken() { return getToken(109, 0); }
	/**
	 * Matches any ExprContext child, including expression subclasses built with copyFrom.
	 */
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode getArrayToken() { return getToken(142, 0); }
	public TerminalNode getLeftParenToken() { return getToken(4, 0); }
	/**
	 * Empty list, not null, when no ColumnNameContext child exists; getItem(i) indexes the same
	 * sequence and returns null past its end.
	 */
	public List<ColumnNameContext> getItems() {
		return getRuleContexts(ColumnNameContext.class);
	}
	public ColumnNameContext getItem(int i) {
		return getRuleContext(ColumnNameContext.class,i);
	}
	public TerminalNode getRightParenToken() { return getToken(5, 0); }
	/**
	 * Type-6 tokens are indexed separately from the items, so getSemicolonToken(i) and getItem(i)
	 * need not be neighbours in the tree.
	 */
	public List<TerminalNode> getSemicolonTokens() { return getTokens(6); }
	public TerminalNode getSemicolonToken(int i) {
		return getToken(6, i);
	}
	public JoinConstraintContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 64; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJoinConstraint(this);
			}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJoinConstraint(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitJoinConstraint(this);
		else return visitor.visitChildren(this);
	}
}
