package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for rule 16. It holds a list of StatementContext items, the comma tokens of type
 * 13 between them, and an optional separator.
 */
public class ArgumentListContext extends ParserRuleContext {
    public SeparatorContext getSeparatorContext() { return (SeparatorContext)getRuleContext(SeparatorContext.class, 0); }

    /**
     * Returns an empty list, not null, when there are no items. Items come back in source order.
     */
    public List<StatementContext> getItemContexts() { return getRuleContexts(StatementContext.class); }

    /**
     * Returns null if the index is out of range rather than throwing.
     */
    public StatementContext getItemContext(int paramInt) { return (StatementContext)getRuleContext(StatementContext.class, paramInt); }

    /**
     * A well-formed list has one comma fewer than it has items. An empty list has none, and a
     * trailing comma would make the counts equal.
     */
    public List<TerminalNode> getCommaTokens() { return getTokens(13); }

    public TerminalNode getCommaToken(int paramInt) { return getToken(13, paramInt); }

    public ArgumentListContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    @Override
    public int getRuleIndex() { return 16; }

    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof ParseListener) ((ParseListener)paramParseTreeListener).enterArgumentListContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof ParseListener)
      ((ParseListener)paramParseTreeListener).exitArgumentListContext(this);  }

    /**
     * A visitor that is not a ParseVisitor2 just visits the children.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof ParseVisitor2)
      return ((ParseVisitor2)paramParseTreeVisitor).visitArgumentListContext(this); 
    return paramParseTreeVisitor.visitChildren(this); }
  }
