package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for a return statement; getExpr returns null when no AnyNameContext child is present.
 */
public class TableAliasContext extends ParserRuleContext {
	public AnyNameContext getExpr() {
		return getRuleContext(AnyNameContext.class,0);
	}
	/**
	 * Token type 153 is also used by CreateTableStmtContext.getRightBraceToken, so both getters look
	 * for the same token kind.
	 */
	public TerminalNode getReturnToken() { return getToken(153, 0); }
	public TableAliasContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 91; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTableAlias(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTableAlias(this);
	}
	/**
	 * This raw signature has the same erasure as the generic accept, so it overrides it; callers
	 * get an Object back.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors that are not ParseVisitor skip this node and walk its children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitTableAlias(this);
		else return visitor.visitChildren(this);
	}
}
