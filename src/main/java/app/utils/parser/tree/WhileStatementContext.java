package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the WhileStatement alternative of IterationStatementContext in the shell script grammar.
 */
public class WhileStatementContext extends IterationStatementContext {
	/**
	 * Each token getter returns null when that token is missing from this parse.
	 */
	public TerminalNode getWhile() { return getToken(86, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public ExpressionSequenceContext getExpressionSequence() {
		return getRuleContext(ExpressionSequenceContext.class,0);
	}
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	/**
	 * Returns the first StatementContext child, or null when the parse has none.
	 */
	public StatementContext getStatement() {
		return getRuleContext(StatementContext.class,0);
	}
	/**
	 * Built only from an IterationStatementContext via copyFrom. getRuleIndex is not overridden,
	 * so the parent class's index applies.
	 */
	public WhileStatementContext(IterationStatementContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterWhileStatement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitWhileStatement(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitWhileStatement(this);
		else return visitor.visitChildren(this);
	}
}
