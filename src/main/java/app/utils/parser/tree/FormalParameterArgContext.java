/*
 * Parse-tree node for rule 51 with an AssignableContext child, a type-14 token and a
 * SingleExpressionContext child. getValue, getSemicolon and getBody return the same nodes as
 * getAssignable, getAssign and getSingleExpression. Listener and visitor dispatch go to
 * TreeListener2 and TreeVisitor; any other visitor walks the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FormalParameterArgContext extends ParserRuleContext {
	public AssignableContext getValue() {
		return getRuleContext(AssignableContext.class, 0);
	}

	/**
	 * Same token type 14 as getAssign; null when the node has no such token.
	 */
	public TerminalNode getSemicolon() {
		return getToken(14, 0);
	}

	/**
	 * Same node as getSingleExpression; null when no expression child exists.
	 */
	public SingleExpressionContext getBody() {
		return getRuleContext(SingleExpressionContext.class, 0);
	}

	public FormalParameterArgContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 51;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterFormalParameterArg(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitFormalParameterArg(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitFormalParameterArg(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getAssign() { return getToken(14, 0); }
	public AssignableContext getAssignable() { return getRuleContext(AssignableContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
