/*
 * Parse-tree node for rule index 35 whose getters read keyword and punctuation tokens, a
 * QualifiedTableNameContext, repeated ColumnNameContext and ExprContext children, a
 * WithClauseContext and a WhereContext. Repeated parts are offered as a list plus an indexed
 * getter, and the index counts only children of that class or token type. Single parts return the
 * first match or null.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UpdateStmtContext extends ParserRuleContext {
	public TerminalNode getFunKeyword() { return getToken(141, 0); }
	public QualifiedTableNameContext getVariableDecl() {
		return getRuleContext(QualifiedTableNameContext.class,0);
	}
	public TerminalNode getSemicolon() { return getToken(131, 0); }
	public List<ColumnNameContext> getParameters() {
		return getRuleContexts(ColumnNameContext.class);
	}
	public ColumnNameContext getParameter(int i) {
		// Columns and expressions are numbered separately, so getParameter(1) and getExpression(1)
		// each return the second child of their own class, whatever lies between them.
		return getRuleContext(ColumnNameContext.class,i);
	}
	public List<TerminalNode> getCommaTokens() { return getTokens(7); }
	public TerminalNode getComma(int i) {
		return getToken(7, i);
	}
	public List<ExprContext> getExpressions() {
		// Matches with instanceof, so ExprContext subclasses such as CollateExprContext are
		// included in this list.
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext getExpression(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public WithClauseContext getBlock() {
		return getRuleContext(WithClauseContext.class,0);
	}
	public TerminalNode getColon() { return getToken(110, 0); }
	public TerminalNode getLParen() { return getToken(127, 0); }
	public TerminalNode getStaticKeyword() { return getToken(27, 0); }
	public TerminalNode getRParen() { return getToken(124, 0); }
	public TerminalNode getLBrace() { return getToken(74, 0); }
	public TerminalNode getRBrace() { return getToken(83, 0); }
	/**
	 * Type 6 separators are counted apart from the type 7 comma tokens, so getSeparator and
	 * getComma use separate numbering.
	 */
	public List<TerminalNode> getSeparatorTokens() { return getTokens(6); }
	public TerminalNode getSeparator(int i) {
		return getToken(6, i);
	}
	public WhereContext getType() {
		return getRuleContext(WhereContext.class,0);
	}
	public UpdateStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 35; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterUpdateStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitUpdateStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitUpdateStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
