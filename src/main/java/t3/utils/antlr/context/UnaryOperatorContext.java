/*
 * Parse-tree node for rule index 69 whose getters read only terminal children, each returning the
 * first token of type 10, 9 or 11, or null when the node has none of that type.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UnaryOperatorContext extends ParserRuleContext {
	public TerminalNode getOpenToken() { return getToken(10, 0); }
	public TerminalNode getCloseToken() { return getToken(9, 0); }
	public TerminalNode getCommaToken() { return getToken(11, 0); }
	public UnaryOperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 69; }
	/**
	 * Only a ParseListener receives enterUnaryOperator; other listeners pass through this node
	 * with no callback.
	 */
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterUnaryOperator(this);
			}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitUnaryOperator(this);
	}
	/**
	 * Visitors other than ParseVisitor fall back to visitChildren over the node's children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitUnaryOperator(this);
		else return visitor.visitChildren(this);
	}
}
