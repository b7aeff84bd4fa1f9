/*
 * Parse-tree node for rule 49 that exposes its children through two getter shapes. Plural getters
 * return every child of one rule class or token type in source order, and indexed getters return
 * the i-th such child or null. Single-token getters read index 0 only. Listener and visitor
 * dispatch goes through ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ForeignKeyClauseContext extends ParserRuleContext {
	/**
	 * Single-token getters like this one return only the first matching token, so a second
	 * type-119 token is not exposed by any getter in this class.
	 */
	public TerminalNode getStaticToken() { return getToken(119, 0); }
	public ForeignTableContext getType() {
		return getRuleContext(ForeignTableContext.class,0);
	}
	/**
	 * Reads type 4, while getCloseParenToken reads type 5; a missing token gives null rather than
	 * an error.
	 */
	public TerminalNode getOpenParenToken() { return getToken(4, 0); }
	/**
	 * Returns all ColumnNameContext children in order; empty list when there are none.
	 */
	public List getModifiers() { return getRuleContexts(ColumnNameContext.class); }
	public ColumnNameContext getModifier(int i) {
		// Null when index i is past the last ColumnNameContext child.
		return getRuleContext(ColumnNameContext.class,i);
	}
	public TerminalNode getCloseParenToken() { return getToken(5, 0); }
	public TerminalNode getAssignToken() { return getToken(59, 0); }
	/**
	 * List and indexed forms of type 109, so getCommaToken(0) is the same node as the first
	 * element of getCommaTokens().
	 */
	public List getCommaTokens() { return getTokens(109); }
	public TerminalNode getCommaToken(int i) { return getToken(109, i); }
	public List getDotTokens() { return getTokens(101); }
	public TerminalNode getDotToken(int i) { return getToken(101, i); }
	/**
	 * NameContext children, counted apart from the ColumnNameContext ones that getModifiers
	 * returns.
	 */
	public List getInitializers() { return getRuleContexts(NameContext.class); }
	public NameContext getInitializer(int i) {
		return getRuleContext(NameContext.class,i);
	}
	public List getSeparatorTokens() { return getTokens(6); }
	public TerminalNode getSeparatorToken(int i) { return getToken(6, i); }
	/**
	 * getColonToken(i) returns null once i reaches the size of getColonTokens().
	 */
	public List getColonTokens() { return getTokens(61); }
	public TerminalNode getColonToken(int i) { return getToken(61, i); }
	/**
	 * Every getter here searches direct children only, not the whole subtree below this node.
	 */
	public List getArrowTokens() { return getTokens(141); }
	public TerminalNode getArrowToken(int i) { return getToken(141, i); }
	public TerminalNode getBreakToken() { return getToken(104, 0); }
	public TerminalNode getPlusToken() { return getToken(88, 0); }
	public TerminalNode getEqualToken() { return getToken(60, 0); }
	public TerminalNode getMinusToken() { return getToken(84, 0); }
	public List getPipeTokens() { return getTokens(131); }
	public TerminalNode getPipeToken(int i) { return getToken(131, i); }
	/**
	 * Type 106 is the same number ColumnConstraintContext reads as its else token; both names refer to
	 * one token type.
	 */
	public List getAmpTokens() { return getTokens(106); }
	public TerminalNode getAmpToken(int i) { return getToken(106, i); }
	/**
	 * Type 58 matches ColumnConstraintContext's return token, so this list counts those tokens too.
	 */
	public List getLessTokens() { return getTokens(58); }
	public TerminalNode getLessToken(int i) { return getToken(58, i); }
	public List getHashTokens() { return getTokens(43); }
	public TerminalNode getHashToken(int i) { return getToken(43, i); }
	public List getTildeTokens() { return getTokens(125); }
	public TerminalNode getTildeToken(int i) { return getToken(125, i); }
	public List getBangTokens() { return getTokens(103); }
	public TerminalNode getBangToken(int i) { return getToken(103, i); }
	public List getCaretTokens() { return getTokens(28); }
	public TerminalNode getCaretToken(int i) { return getToken(28, i); }
	public ForeignKeyClauseContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Constant 49 for every instance, whatever children it holds.
	 */
	@Override public int getRuleIndex() { return 49; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors that are not ParseVisitor instances get visitChildren, so visitForeignKeyClause
		// is never called for them.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitForeignKeyClause(this);
		else return visitor.visitChildren(this);
	}
}
