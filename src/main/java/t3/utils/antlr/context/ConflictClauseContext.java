/*
 * Parse-tree node for rule 41 offering seven token getters, one per token type, and no rule-child
 * getters, so the node is read by checking which terminals are present. Listeners and visitors get
 * the ConflictClause callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ConflictClauseContext extends ParserRuleContext
{
	public TerminalNode getToken109() {
		// getToken scans the children in order and returns the first TerminalNode whose type is
		// 109; index 0 ignores any later ones and a missing type yields null.
		return getToken(109, 0);
	}
	public TerminalNode getToken50() {
		return getToken(50, 0);
	}
	public TerminalNode getToken127() {
		return getToken(127, 0);
	}
	public TerminalNode getToken27() {
		return getToken(27, 0);
	}
	public TerminalNode getToken74() {
		return getToken(74, 0);
	}
	public TerminalNode getToken83() {
		return getToken(83, 0);
	}
	public TerminalNode getToken124() {
		return getToken(124, 0);
	}
	public ConflictClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 41; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterConflictClause(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitConflictClause(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitConflictClause(this);
		else return visitor.visitChildren(this);
	}
}
