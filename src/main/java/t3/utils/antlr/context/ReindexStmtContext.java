/*
 * Parse-tree node for rule index 27 that exposes a type 121 token, a type 3 token and at most one
 * each of CollationNameContext, TableNameContext, IndexNameContext and DatabaseNameContext. Each
 * getter is an independent lookup by class or token type, so the node itself does not enforce
 * which combination is present. Callers test each getter for null.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReindexStmtContext extends ParserRuleContext {
	public TerminalNode getQuestionMark() { return getToken(121, 0); }
	public CollationNameContext getCondition() {
		// Each branch getter matches by class, not by position. getCondition, getTrueBranch and
		// getFalseBranch look up different classes, so more than one of them can be non-null at
		// once.
		return getRuleContext(CollationNameContext.class,0);
	}
	public TableNameContext getTrueBranch() {
		return getRuleContext(TableNameContext.class,0);
	}
	public IndexNameContext getFalseBranch() {
		return getRuleContext(IndexNameContext.class,0);
	}
	public DatabaseNameContext getModifier() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	/**
	 * Reads token type 3, the same type that QualifiedTableNameContext reads as getColon and
	 * PragmaStmtContext reads as getEquals.
	 */
	public TerminalNode getColon() { return getToken(3, 0); }
	public ReindexStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 27; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterReindexStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitReindexStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitReindexStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
