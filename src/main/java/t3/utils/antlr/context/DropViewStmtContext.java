/*
 * Parse-tree node for rule index 23 holding single token children of types 65, 145, 82, 72 and 3,
 * plus optional ViewNameContext and DatabaseNameContext children. Each getter returns the first
 * match or null. The rule hooks dispatch to enterDropViewStmt, exitDropViewStmt and
 * visitDropViewStmtContext.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for a constant declaration; it holds the same var token (65) as DropIndexStmtContext plus a const
 * token.
 */
public class DropViewStmtContext extends ParserRuleContext {
	public TerminalNode getVarToken() { return getToken(65, 0); }
	public TerminalNode getConstToken() { return getToken(145, 0); }
	/**
	 * Returns null when no ViewNameContext child is present.
	 */
	public ViewNameContext getConstValue() {
		return getRuleContext(ViewNameContext.class,0);
	}
	public TerminalNode getColonToken() { return getToken(82, 0); }
	public TerminalNode getDoToken() { return getToken(72, 0); }
	/**
	 * The first DatabaseNameContext child, or null.
	 */
	public DatabaseNameContext getName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getLeftParenToken() { return getToken(3, 0); }
	public DropViewStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * getRuleIndex identifies the rule this node was built for; the runtime uses it, for example,
	 * to look up the rule's name when printing the tree.
	 */
	@Override
	public int getRuleIndex() { return 23; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDropViewStmt(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDropViewStmt(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitDropViewStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
