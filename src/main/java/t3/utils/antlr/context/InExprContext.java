package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the InExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class InExprContext extends ExprContext {
	/**
	 * Index 0 returns the first ExprContext child, including labeled subclasses. Later ones are
	 * not reachable here.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode K_IN() { return getToken(SqlParser.K_IN, 0); }
	public TerminalNode OPEN_PAR() { return getToken(SqlParser.OPEN_PAR, 0); }
	public TerminalNode CLOSE_PAR() { return getToken(SqlParser.CLOSE_PAR, 0); }
	/**
	 * tableName(), selectSetStmt() and exprList() are separate lookups. Callers test each for null
	 * to see which form was parsed.
	 */
	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class,0);
	}
	/**
	 * Null unless K_NOT was matched, so a null check separates the negated form.
	 */
	public TerminalNode K_NOT() { return getToken(SqlParser.K_NOT, 0); }
	public SelectSetStmtContext selectSetStmt() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	public ExprListContext exprList() {
		return getRuleContext(ExprListContext.class,0);
	}
	public DatabaseNameContext databaseName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode DOT() { return getToken(SqlParser.DOT, 0); }
	/**
	 * Takes over ctx's parent, invoking state and children through copyFrom. The rule index stays
	 * 48 from ExprContext.
	 */
	public InExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterInExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitInExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A ParseVisitor gets visitInExpr. Other visitors visit the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitInExpr(this);
		else return visitor.visitChildren(this);
	}
}
