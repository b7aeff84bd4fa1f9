package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of ExpressionContext. Its children are a nested expression, a selector and
 * tokens 18, 15 and 30, and each may be null depending on which form matched.
 */
public class BinaryExpressionContext extends ExpressionContext {
    /**
     * Returns only the first nested expression, at index 0, even if the node holds more than one.
     */
    public ExpressionContext getOperand() { return (ExpressionContext)getRuleContext(ExpressionContext.class, 0); }

    public TerminalNode getOperator18() { return getToken(18, 0); }

    public SelectorContext getSelector() { return (SelectorContext)getRuleContext(SelectorContext.class, 0); }

    public TerminalNode getOperator15() { return getToken(15, 0); }

    public TerminalNode getOperator30() { return getToken(30, 0); }

    /**
     * Takes over the state of the generic ExpressionContext the parser built before choosing this
     * alternative.
     */
    public BinaryExpressionContext(ExpressionContext paramExpressionContext) { copyStateFrom(paramExpressionContext); }

    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof ParseListener) ((ParseListener)paramParseTreeListener).enterBinaryExpressionContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof ParseListener)
      ((ParseListener)paramParseTreeListener).exitBinaryExpressionContext(this);  }

    /**
     * Non-ParseVisitor2 visitors fall through to visitChildren.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof ParseVisitor2)
      return ((ParseVisitor2)paramParseTreeVisitor).visitBinaryExpressionContext(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  }
