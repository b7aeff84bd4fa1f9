/*
 * Parse-tree node whose getters look up its children by class or token type. Listeners and
 * visitors reach it through the ParseListener and ParseVisitor interfaces; any other listener is
 * ignored, and any other visitor falls back to default child traversal.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DeleteStmtContext extends ParserRuleContext {
	/**
	 * Type 61 here matches ForeignKeyClauseContext's colon tokens; the getter name does not change the
	 * token type.
	 */
	public TerminalNode getEqualsToken() { return getToken(61, 0); }
	public TerminalNode getLetToken() { return getToken(77, 0); }
	public QualifiedTableNameContext getTarget() {
		// Null when no QualifiedTableNameContext child was matched.
		return getRuleContext(QualifiedTableNameContext.class,0);
	}
	/**
	 * Despite its name, returns the first WithClauseContext child, or null when there is none.
	 */
	public WithClauseContext getValueType() {
		return getRuleContext(WithClauseContext.class,0);
	}
	public WhereContext getValueExpr() {
		// Null when no WhereContext child is present.
		return getRuleContext(WhereContext.class,0);
	}
	public DeleteStmtContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Fixed rule index 17, which runtime helpers such as tree printing use to look up this node's
	 * rule name.
	 */
	@Override public int getRuleIndex() { return 17; }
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
		// Visitors that are not ParseVisitor instances get visitChildren instead of a dedicated
		// callback.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitDeleteStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
