package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with a leading token of type 90, one ExpressionSequenceContext between two delimiter
 * tokens, and an argument list.
 */
public class WithStatementContext extends ParserRuleContext {
	public TerminalNode getKeyword() {
		// Any token getter returns null when that token is absent.
		return this.getToken(90, 0);
	}

	public TerminalNode getOpenParen() {
		return this.getToken(7, 0);
	}

	/**
	 * This returns the first ExpressionSequenceContext child, or null if there is none.
	 */
	public ExpressionSequenceContext getName() {
		// Same node as getExpressionSequence.
		return this.getRuleContext(ExpressionSequenceContext.class, 0);
	}

	public TerminalNode getCloseParen() {
		return this.getToken(8, 0);
	}

	/**
	 * Returns the first StatementContext child, the same node as getStatement, or null.
	 */
	public StatementContext getArguments() {
		return this.getRuleContext(
				StatementContext.class, 0);
	}

	public WithStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 27 and must match the parser's rule table.
		return 27;
	}

	public void enterRule(ParseTreeListener listener) {
		// Listener callbacks for this node are enterGroupTwo and exitGroupTwo, so a TreeListener2
		// must override those to see it.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupTwo(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupTwo(this);
		}
	}

	/**
	 * Visitors that are not a TreeVisitor get the default child walk.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// Raw cast, so the result is returned as Object.
			return ((TreeVisitor) visitor).visitWithStatement(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getWith() { return getToken(90, 0); }
	/**
	 * getWith reads the same type-90 token as getKeyword, and this getter returns the same node as
	 * getName.
	 */
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
}
