/*
 * A parse-tree node holding a token of type 129, an ExpressionSequenceContext and an EosContext,
 * each reachable under two accessor names; getToken and getRuleContext return null when that child
 * is missing. It is built directly from a parent and an invoking state, reports rule index 26, and
 * routes listeners to enterYieldStatementContext and exitYieldStatementContext.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class YieldStatementContext extends ParserRuleContext {
    /**
     * Returns the same token as getYield.
     */
    public TerminalNode getIdentifierToken() { return getToken(129, 0); }

    /**
     * Returns the EosContext child, the same node as getEos.
     */
    public EosContext getTypeContext() { return getRuleContext(EosContext.class, 0); }

    /**
     * Returns the same child as getExpressionSequence, or null when there is none.
     */
    public ExpressionSequenceContext getBlockContext() { return getRuleContext(ExpressionSequenceContext.class, 0); }

    public YieldStatementContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    @Override
    public int getRuleIndex() { return 26; }

    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterYieldStatementContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitYieldStatementContext(this);  }

    /**
     * A visitor that is not a TreeVisitor falls back to visiting the children, so the result is
     * whatever its visitChildren aggregation yields.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitYieldStatement(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getYield() { return getToken(129, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
}
