/*
 * A parse-tree node holding a token of type 85, the open and close paren tokens, an
 * ExpressionSequenceContext and a CaseBlockContext. It is created directly from a parent and an
 * invoking state and reports rule index 28. Listener and visitor calls go to the switch-statement
 * callbacks, and each child can be read under two accessor names.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SwitchStatementContext extends ParserRuleContext {
    /**
     * Returns the same token as getSwitch, or null if absent.
     */
    public TerminalNode getOperator85() { return getToken(85, 0); }

    public TerminalNode getOpenParen() { return getToken(7, 0); }

    /**
     * Returns the same child as getExpressionSequence.
     */
    public ExpressionSequenceContext getArguments() { return getRuleContext(ExpressionSequenceContext.class, 0); }

    public TerminalNode getCloseParen() { return getToken(8, 0); }

    /**
     * Returns the same child as getCaseBlock. Under a walk, that node gets its own enterCaseBlock
     * and exitCaseBlock callbacks, nested inside this node's.
     */
    public CaseBlockContext getBlockStmt() { return getRuleContext(CaseBlockContext.class, 0); }

    public SwitchStatementContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    @Override
    public int getRuleIndex() { return 28; }

    /**
     * Listener dispatch reaches only TreeListener2 implementations, EmptyListener among them.
     */
    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterSwitchStatementContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitSwitchStatementContext(this);  }

    /**
     * Non-TreeVisitor visitors fall back to visitChildren.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitSwitchStatement(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getSwitch() { return getToken(85, 0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public CaseBlockContext getCaseBlock() { return getRuleContext(CaseBlockContext.class,0); }
}
