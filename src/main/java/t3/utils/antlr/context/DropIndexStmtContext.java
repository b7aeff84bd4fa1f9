package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for a variable declaration; it shares the var token type (65) with DropViewStmtContext.
 */
public class DropIndexStmtContext extends ParserRuleContext {
	/**
	 * Each token getter returns the first child of that numeric token type, or null if there is
	 * none. The numbers must match the lexer's token types.
	 */
	public TerminalNode getVarToken() { return getToken(65, 0); }
	public TerminalNode getMethodToken() { return getToken(86, 0); }
	/**
	 * Returns null when no IndexNameContext child is present.
	 */
	public IndexNameContext getReturnType() {
		return getRuleContext(IndexNameContext.class,0);
	}
	public TerminalNode getColonToken() { return getToken(82, 0); }
	public TerminalNode getDoToken() { return getToken(72, 0); }
	/**
	 * Returns the first DatabaseNameContext child, the same lookup as in the function and method nodes.
	 */
	public DatabaseNameContext getName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getLeftParenToken() { return getToken(3, 0); }
	public DropIndexStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 20 must match this rule's slot in the parser's rule table. DropViewStmtContext
	 * uses 23.
	 */
	@Override
	public int getRuleIndex() { return 20; }
	/**
	 * Listeners of any other type get no callback, on enter or on exit.
	 */
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDropIndexStmt(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDropIndexStmt(this);
	}
	/**
	 * The raw visitor type means the result comes back as Object, and callers must cast it.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors that are not ParseVisitor recurse into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitDropIndexStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
