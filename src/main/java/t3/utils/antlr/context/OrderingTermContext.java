package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule 55. Its paren getters read types 47 and 36, the same ones ColumnConstraintContext reads
 * as brace tokens.
 */
public class OrderingTermContext extends ParserRuleContext {
	public ExprContext getOperand() {
		// First ExprContext child; null when the operand failed to parse.
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * Reads type 47 at index 0; null when the term has no such token.
	 */
	public TerminalNode getOpenParenToken() { return getToken(47, 0); }
	public CollationNameContext getTypeName() {
		// Null when no CollationNameContext child was matched.
		return getRuleContext(CollationNameContext.class,0);
	}
	public TerminalNode getCloseParenToken() { return getToken(36, 0); }
	/**
	 * Only the first type 62 terminal is reachable; null when absent.
	 */
	public TerminalNode getSemicolonToken() { return getToken(62, 0); }
	public OrderingTermContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Rule index 55; keep aligned with the generated parser's numbering.
	 */
	@Override public int getRuleIndex() { return 55; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The enter overload is resolved from this class at compile time, so ParseListener must
		// declare one taking OrderingTermContext.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Dispatches to visitOrderItemNode; other visitors walk the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitOrderItemNode(this);
		else return visitor.visitChildren(this);
	}
}
