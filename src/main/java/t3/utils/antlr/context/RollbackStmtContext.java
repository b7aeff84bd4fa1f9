/*
 * Rule-29 parse-tree node made of optional tokens plus an optional SavepointNameContext child and
 * an optional TransactionNameContext child. Every getter searches the children on each call and
 * returns null when nothing matched, so the node carries no extra state.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class RollbackStmtContext extends ParserRuleContext {
	public TerminalNode getToken127() { return getToken(127, 0); }
	public TerminalNode getToken137() { return getToken(137, 0); }
	public TerminalNode getToken136() { return getToken(136, 0); }
	/**
	 * Looks only for SavepointNameContext, so a TransactionNameContext child never shows up here;
	 * that one comes from getArgs.
	 */
	public SavepointNameContext getName() {
		return getRuleContext(SavepointNameContext.class,0);
	}
	public TransactionNameContext getArgs() {
		return getRuleContext(TransactionNameContext.class,0);
	}
	public TerminalNode getToken129() { return getToken(129, 0); }
	public RollbackStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 29; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterRollbackStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitRollbackStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A ParseVisitor receives visitRollbackStmtContext; other visitors walk the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitRollbackStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
