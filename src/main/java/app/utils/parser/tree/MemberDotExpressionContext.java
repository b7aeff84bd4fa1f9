package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of SingleExpressionContext. Its children are a nested expression, a selector and
 * tokens 18, 15 and 30, and each may be null depending on which form matched.
 */
public class MemberDotExpressionContext extends SingleExpressionContext {
    /**
     * Returns only the first nested expression, at index 0, even if the node holds more than one.
     */
    public SingleExpressionContext getOperand() { return getRuleContext(SingleExpressionContext.class, 0); }

    /**
     * getOperator18 and getDot both read the first token of type 18.
     */
    public TerminalNode getOperator18() { return getToken(18, 0); }

    /**
     * This returns the same first IdentifierNameContext child as getIdentifierName and memberName.
     */
    public IdentifierNameContext getSelector() { return getRuleContext(IdentifierNameContext.class, 0); }

    /**
     * This returns the same node as getQuestionMark. It is null when the matched form has no
     * type-15 token.
     */
    public TerminalNode getOperator15() { return getToken(15, 0); }

    /**
     * getOperator30, getHashtag and getPrefix all return the first type-30 token.
     */
    public TerminalNode getOperator30() { return getToken(30, 0); }

    /**
     * Takes over the state of the generic SingleExpressionContext the parser built before choosing this
     * alternative.
     */
    public MemberDotExpressionContext(SingleExpressionContext paramExpressionContext) { copyFrom(paramExpressionContext); }

    /**
     * The listener callback has the Context suffix (enterMemberDotExpressionContext), while the
     * visitor method is visitMemberDotExpression.
     */
    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterMemberDotExpressionContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitMemberDotExpressionContext(this);  }

    /**
     * Non-TreeVisitor visitors fall through to visitChildren.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitMemberDotExpression(this); 
    // The raw signature returns Object, so callers cast the result themselves.
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getDot() { return getToken(18, 0); }
	public TerminalNode getQuestionMark() { return getToken(15, 0); }
	public TerminalNode getHashtag() { return getToken(30, 0); }
	/**
	 * getOperand, getSingleExpression, expression and getTarget all return the same first
	 * expression child. Changing one leaves the others unchanged.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public IdentifierNameContext getIdentifierName() { return getRuleContext(IdentifierNameContext.class,0); }

	// Accessors under the grammar's element names.
	public TerminalNode getPrefix() { return getToken(30, 0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public SingleExpressionContext expression() { return getRuleContext(SingleExpressionContext.class, 0); }
	public IdentifierNameContext memberName() { return getRuleContext(IdentifierNameContext.class, 0); }

	// Accessors under the names the shell code completion calls.
	public SingleExpressionContext getTarget() { return getRuleContext(SingleExpressionContext.class, 0); }
}
