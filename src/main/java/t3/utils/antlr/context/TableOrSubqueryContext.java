/*
 * Parse-tree node for rule 61 exposing seven token getters and seven rule-child getters, each
 * returning the first child of that token type or class, or null. Which getters return non-null
 * shows the form the node took; listeners and visitors get the TableOrSubquery callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TableOrSubqueryContext extends ParserRuleContext
{
	/**
	 * Rule getters are keyed by return type: getReference gives TableNameContext, getExprStatement
	 * SchemaNameContext, getReturnStatement TableAliasContext, getOptionalItem IndexNameContext,
	 * getWhere TableFunctionNameContext and getFunction SelectSetStmtContext.
	 */
	public TableNameContext getReference() {
		return getRuleContext(TableNameContext.class,0);
	}
	public SchemaNameContext getExprStatement() {
		return getRuleContext(SchemaNameContext.class,0);
	}
	/**
	 * Only the first terminal of type 3 is returned; a second one of the same type needs
	 * getTokens(3) from ParserRuleContext.
	 */
	public TerminalNode getToken3() {
		return getToken(3, 0);
	}
	public TableAliasContext getReturnStatement() {
		return getRuleContext(TableAliasContext.class,0);
	}
	public TerminalNode getToken87() {
		return getToken(87, 0);
	}
	public TerminalNode getToken42() {
		return getToken(42, 0);
	}
	public IndexNameContext getOptionalItem() {
		return getRuleContext(IndexNameContext.class,0);
	}
	public TerminalNode getToken104() {
		return getToken(104, 0);
	}
	public TerminalNode getToken35() {
		return getToken(35, 0);
	}
	public TableFunctionNameContext getWhere() {
		return getRuleContext(TableFunctionNameContext.class,0);
	}
	public TerminalNode getToken4() {
		return getToken(4, 0);
	}
	public TerminalNode getToken5() {
		return getToken(5, 0);
	}
	/**
	 * Returns null when the statement has no ExprListContext child.
	 */
	public ExprListContext getParameter() {
		return getRuleContext(ExprListContext.class,0);
	}
	public SelectSetStmtContext getFunction() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	public TableOrSubqueryContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * ANTLR maps rule index 61 to the rule name when printing the tree.
	 */
	@Override public int getRuleIndex() { return 61; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTableOrSubquery(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTableOrSubquery(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitTableOrSubquery(this);
		else return visitor.visitChildren(this);
	}
}
