package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * One node covers many statement forms; callers tell them apart by which getters return non-null.
 */
public class ColumnConstraintContext extends ParserRuleContext {
	/**
	 * Token types in this class are bare numbers and must match the lexer's. A wrong number makes
	 * the getter return null.
	 */
	public TerminalNode getSemicolonToken() { return getToken(115, 0); }
	public TerminalNode getIfToken() { return getToken(97, 0); }
	/**
	 * First ConflictClauseContext child, or null when this form has none.
	 */
	public ConflictClauseContext getCondition() {
		return getRuleContext(ConflictClauseContext.class,0);
	}
	public TerminalNode getElseToken() { return getToken(106, 0); }
	public TerminalNode getWhileToken() { return getToken(140, 0); }
	public TerminalNode getForToken() { return getToken(46, 0); }
	/**
	 * Parenthesis tokens use types 4 and 5, and the body between them is read through getBody.
	 */
	public TerminalNode getOpenParenToken() { return getToken(4, 0); }
	/**
	 * Index 0 means only the first ExprContext child is reachable here, even if more exist.
	 */
	public ExprContext getBody() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode getCloseParenToken() { return getToken(5, 0); }
	public TerminalNode getReturnToken() { return getToken(58, 0); }
	/**
	 * Type 47 is also read by CollateExprContext.getOperator, so both getters match the same token
	 * type.
	 */
	public TerminalNode getOpenBraceToken() { return getToken(47, 0); }
	/**
	 * Returns null when the statement holds no CollationNameContext child.
	 */
	public CollationNameContext getExpression() {
		return getRuleContext(CollationNameContext.class,0);
	}
	/**
	 * Returns the first ForeignKeyClauseContext child, or null when this form has none.
	 */
	public ForeignKeyClauseContext getBlock() {
		return getRuleContext(ForeignKeyClauseContext.class,0);
	}
	public TerminalNode getSwitchToken() { return getToken(51, 0); }
	public NameContext getCaseClause() {
		return getRuleContext(NameContext.class,0);
	}
	/**
	 * Returns the first SignedNumberContext child, or null.
	 */
	public SignedNumberContext getDeclarator() {
		return getRuleContext(SignedNumberContext.class,0);
	}
	/**
	 * Returns the first LiteralValueContext child, or null.
	 */
	public LiteralValueContext getStatementBody() {
		return getRuleContext(LiteralValueContext.class,0);
	}
	public TerminalNode getDoToken() { return getToken(38, 0); }
	/**
	 * Type 104 matches BetweenExprContext.getBreakToken.
	 */
	public TerminalNode getBreakToken() { return getToken(104, 0); }
	public TerminalNode getCloseBraceToken() { return getToken(36, 0); }
	/**
	 * Different token type from getSemicolonToken; the two are not interchangeable.
	 */
	public TerminalNode getSemicolonEndToken() { return getToken(62, 0); }
	public ColumnConstraintContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Must match the parser's rule table; changing it breaks rule-name lookups.
	 */
	@Override public int getRuleIndex() { return 40; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The call resolves to ParseListener's enter overload for ColumnConstraintContext, chosen
		// by the static type of this.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// This is a raw visitor, so the result is a plain Object that callers must cast.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitColumnConstraint(this);
		else return visitor.visitChildren(this);
	}
}
