/*
 * A parse-tree node whose content is either a KeywordContext child or a token of type 60 or 61;
 * the accessors return whichever is present and null for the others. It is created directly with a
 * parent and an invoking state, reports rule index 79, and routes listeners and visitors to the
 * reserved-word callbacks.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReservedWordContext extends ParserRuleContext {
    /**
     * Returns the same child as getKeyword.
     */
    public KeywordContext getOperator() { return getRuleContext(KeywordContext.class, 0); }

    public TerminalNode getOperator60() { return getToken(60, 0); }

    public TerminalNode getOperator61() { return getToken(61, 0); }

    public ReservedWordContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    /**
     * ANTLR uses this index to look up the rule's name in the parser's rule-name table, for
     * example when printing the tree.
     */
    @Override
    public int getRuleIndex() { return 79; }

    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterReservedWordContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitReservedWordContext(this);  }

    /**
     * Non-TreeVisitor visitors visit the children instead.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitReservedWord(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getNullLiteral() { return getToken(60, 0); }
	public TerminalNode getBooleanLiteral() { return getToken(61, 0); }
	public KeywordContext getKeyword() { return getRuleContext(KeywordContext.class,0); }
}
