package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule having of the SQL grammar (see SqlParser).
 */
public class HavingContext extends ParserRuleContext {
	/**
	 * Null when the K_HAVING token is absent.
	 */
	public TerminalNode K_HAVING() { return getToken(SqlParser.K_HAVING, 0); }
	/**
	 * The first ExprContext child, which can be any labeled subclass such as InExprContext. Null
	 * if absent.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	public HavingContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_having, so it follows the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_having; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterHaving(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitHaving(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitHaving(this);
		else return visitor.visitChildren(this);
	}
}
