/*
 * Parse-tree node for rule 7 with typed accessors for its children: token getters return the first
 * terminal of the given token type and rule getters the first child of the given context class,
 * each null when absent. A ParseTreeWalker reaches the AttachStmt listener callbacks through
 * enterRule and exitRule.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AttachStmtContext extends ParserRuleContext
{
	public TerminalNode getToken37() {
		return getToken(37, 0);
	}
	public ExprContext getExpression() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode getToken35() {
		return getToken(35, 0);
	}
	public DatabaseNameContext getAlias() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getToken57() {
		return getToken(57, 0);
	}
	public AttachStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 7; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAttachStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAttachStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor fall back to visitChildren, which visits each child in
		// order.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAttachStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
