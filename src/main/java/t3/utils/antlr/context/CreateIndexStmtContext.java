/*
 * Parse-tree node for rule index 12 that exposes its children by token type and by child context
 * class. The repeated IndexedColumnContext children and type-6 tokens are offered both as lists
 * and by position. Listeners and visitors reach the node through the ParseListener and
 * ParseVisitor hooks at the end.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for a method declaration; it shares many token types with CreateTableStmtContext, such as 52,
 * 82, 104 and 72.
 */
public class CreateIndexStmtContext extends ParserRuleContext {
	public TerminalNode getFunctionToken() { return getToken(52, 0); }
	public TerminalNode getMethodToken() { return getToken(86, 0); }
	/**
	 * Returns the first IndexNameContext child, or null when the method declares none.
	 */
	public IndexNameContext getReturnType() {
		return getRuleContext(IndexNameContext.class,0);
	}
	public TerminalNode getStaticToken() { return getToken(109, 0); }
	public TableNameContext getIdentifier() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode getLeftParenToken() { return getToken(4, 0); }
	/**
	 * Returns all IndexedColumnContext children in tree order; the list is empty, not null, when
	 * there are none.
	 */
	public List<IndexedColumnContext> getParams() {
		return getRuleContexts(IndexedColumnContext.class);
	}
	/**
	 * Index i counts only IndexedColumnContext children, so getParam(i) matches getParams().get(i)
	 * when i is in range, and it returns null past the end instead of throwing.
	 */
	public IndexedColumnContext getParam(int i) {
		return getRuleContext(IndexedColumnContext.class,i);
	}
	public TerminalNode getRightParenToken() { return getToken(5, 0); }
	public TerminalNode getThrowsToken() { return getToken(140, 0); }
	public TerminalNode getColonToken() { return getToken(82, 0); }
	public TerminalNode getEqualsToken() { return getToken(104, 0); }
	public TerminalNode getDoToken() { return getToken(72, 0); }
	public DatabaseNameContext getName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getLeftBraceToken() { return getToken(3, 0); }
	/**
	 * Collects every terminal child of token type 6; getSemicolonToken(i) picks the i-th of these,
	 * or null.
	 */
	public List<TerminalNode> getSemicolonTokens() { return getTokens(6); }
	public TerminalNode getSemicolonToken(int i) {
		return getToken(6, i);
	}
	public WhereContext getTypeName() {
		return getRuleContext(WhereContext.class,0);
	}
	public CreateIndexStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 12; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCreateIndexStmt(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCreateIndexStmt(this);
	}
	/**
	 * A visitor that is not a ParseVisitor falls back to visitChildren, which visits each child in
	 * turn and aggregates their results.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitCreateIndexStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
