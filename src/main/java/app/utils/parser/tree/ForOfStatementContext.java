/*
 * A parse-tree node for one labeled alternative of the iteration rule, built from a generic
 * IterationStatementContext whose span and children it takes over. Every accessor reads the node's
 * own children through ANTLR's getToken and getRuleContext. These return the first match of the
 * given token type or rule class, and null when there is none. The two sets of accessors overlap,
 * reading the same children under different names. enterRule, exitRule and accept route listeners
 * and visitors to the for-of callbacks.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of IterationStatementContext. The constructor copies the parent's state, so this node
 * takes over the span and children of a context the parser built first.
 */
public class ForOfStatementContext extends IterationStatementContext {
    /**
     * Returns the same child as getFor, the first token of type 84.
     */
    public TerminalNode getEqualsToken() { return getToken(84, 0); }

    public TerminalNode getOpenParen() { return getToken(7, 0); }

    /**
     * Returns the same first IdentifierContext child as getIdentifier, or null.
     */
    public IdentifierContext getModifier() { return getRuleContext(IdentifierContext.class, 0); }

    public ExpressionSequenceContext getArguments() { return getRuleContext(ExpressionSequenceContext.class, 0); }

    public TerminalNode getCloseParen() { return getToken(8, 0); }

    public VariableDeclarationListContext getArgList() { return getRuleContext(VariableDeclarationListContext.class, 0); }

    public SingleExpressionContext getExpression() { return getRuleContext(SingleExpressionContext.class, 0); }

    /**
     * Returns the first StatementContext child, the same node getStatement returns.
     */
    public StatementContext getArgumentList() { return getRuleContext(StatementContext.class, 0); }

    /**
     * Returns the same token as getAwait, type 119. It is null for a form that matched without it,
     * so callers check before use.
     */
    public TerminalNode getOperator119() { return getToken(119, 0); }

    public ForOfStatementContext(IterationStatementContext paramBaseContext) { copyFrom(paramBaseContext); }

    /**
     * Does nothing for a listener that is not a TreeListener2; the generic enterEveryRule hook
     * still runs through the walker.
     */
    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterForOfStatementContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitForOfStatementContext(this);  }

    /**
     * When the visitor is not a TreeVisitor, this defers to visitChildren, so no node-specific
     * handling runs.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitForOfStatement(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getFor() { return getToken(84, 0); }
	public TerminalNode getAwait() { return getToken(119, 0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public VariableDeclarationListContext getVariableDeclarationList() { return getRuleContext(VariableDeclarationListContext.class,0); }
}
