package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule orderBy of the SQL grammar (see SqlParser).
 */
public class OrderByContext extends ParserRuleContext {
	public TerminalNode K_ORDER() { return getToken(SqlParser.K_ORDER, 0); }
	public TerminalNode K_BY() { return getToken(SqlParser.K_BY, 0); }
	/**
	 * Ordering terms in source order; empty, never null, when there are none.
	 */
	public List<OrderingTermContext> orderingTerm() {
		return getRuleContexts(OrderingTermContext.class);
	}
	public OrderingTermContext orderingTerm(int i) {
		return getRuleContext(OrderingTermContext.class,i);
	}
	/**
	 * Every COMMA terminal in source order; COMMA(i) returns null past the end.
	 */
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public OrderByContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Taken from the SqlParser constant, so it follows renumbered rules.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_orderBy; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterOrderBy(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitOrderBy(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Dispatches to visitOrderListNode, not a method named after the rule, so ParseVisitor
		// must implement that name.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitOrderListNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public List<OrderingTermContext> getOrderItems() { return orderingTerm(); }
}
