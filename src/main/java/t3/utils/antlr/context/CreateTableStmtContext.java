package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for a function declaration; optional parts such as the return type or public marker come
 * back as null when absent.
 */
public class CreateTableStmtContext extends ParserRuleContext {
	/**
	 * Each token getter returns the first direct child of its fixed type, or null. Tokens inside
	 * child rules are not found.
	 */
	public TerminalNode getFunctionToken() { return getToken(52, 0); }
	public TerminalNode getEndToken() { return getToken(132, 0); }
	/**
	 * First TableNameContext child, or null when absent.
	 */
	public TableNameContext getIdentifier() {
		return getRuleContext(TableNameContext.class,0);
	}
	/**
	 * Token types 4 and 5 are read as parentheses here, while SimpleSelectContext reads 4 as a
	 * comma and 5 as a semicolon; the labels follow each class's own naming.
	 */
	public TerminalNode getLeftParenToken() { return getToken(4, 0); }
	/**
	 * Parameters are every ColumnDefContext child, in source order; the list is empty for a
	 * function with none.
	 */
	public List<ColumnDefContext> getParams() {
		return getRuleContexts(ColumnDefContext.class);
	}
	/**
	 * Returns null when i is not less than the number of parameters.
	 */
	public ColumnDefContext getParam(int i) {
		return getRuleContext(ColumnDefContext.class,i);
	}
	/**
	 * Type 5 here, and only its first occurrence among direct children.
	 */
	public TerminalNode getRightParenToken() { return getToken(5, 0); }
	public TerminalNode getReturnTypeToken() { return getToken(35, 0); }
	/**
	 * First SelectSetStmtContext child, or null when absent.
	 */
	public SelectSetStmtContext getBody() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	public TerminalNode getColonToken() { return getToken(82, 0); }
	public TerminalNode getEqualsToken() { return getToken(104, 0); }
	public TerminalNode getDoToken() { return getToken(72, 0); }
	/**
	 * First DatabaseNameContext child, or null.
	 */
	public DatabaseNameContext getName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getLeftBraceToken() { return getToken(3, 0); }
	public TerminalNode getBeginToken() { return getToken(133, 0); }
	public TerminalNode getFinishToken() { return getToken(134, 0); }
	/**
	 * Uses token type 6, which JoinConstraintContext and CreateIndexStmtContext also read as a semicolon.
	 */
	public List<TerminalNode> getSemicolonTokens() { return getTokens(6); }
	/**
	 * i counts only type-6 tokens. Past the last one it returns null.
	 */
	public TerminalNode getSemicolonToken(int i) {
		return getToken(6, i);
	}
	/**
	 * All TableConstraintContext children in source order. The list is empty when there are none.
	 */
	public List<TableConstraintContext> getStatements() {
		return getRuleContexts(TableConstraintContext.class);
	}
	/**
	 * Indexing counts only TableConstraintContext children, ignoring the tokens in between.
	 */
	public TableConstraintContext getStatement(int i) {
		return getRuleContext(TableConstraintContext.class,i);
	}
	public TerminalNode getPublicToken() { return getToken(150, 0); }
	/**
	 * Same token type (153) as TableAliasContext.getReturnToken.
	 */
	public TerminalNode getRightBraceToken() { return getToken(153, 0); }
	public CreateTableStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 13; }
	/**
	 * Only a ParseListener gets enterCreateTableStmt. Any other listener gets no callback.
	 */
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCreateTableStmt(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCreateTableStmt(this);
	}
	/**
	 * Raw types make the result an Object that callers must cast.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors that are not ParseVisitor fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitCreateTableStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
