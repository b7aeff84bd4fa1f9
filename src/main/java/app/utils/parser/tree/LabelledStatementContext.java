package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for rule 33. The modifier, separator token 16 and argument list are each
 * optional, and an absent one gives null.
 */
public class LabelledStatementContext extends ParserRuleContext {
    /**
     * This returns the same first IdentifierContext child as getIdentifier.
     */
    public IdentifierContext getModifier() { return getRuleContext(IdentifierContext.class, 0); }

    /**
     * Only the first token of type 16 is returned, at index 0. If there are further occurrences,
     * they are reachable only through the children list.
     */
    public TerminalNode getSeparator() { return getToken(16, 0); }

    /**
     * This returns the first StatementContext child, the same node as getStatement. It is null
     * when that part is absent.
     */
    public StatementContext getArgumentList() { return getRuleContext(StatementContext.class, 0); }

    /**
     * The parent and invoking state are passed unchanged to ParserRuleContext.
     */
    public LabelledStatementContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    /**
     * This must equal rule 33's slot in the parser's rule name table.
     */
    @Override
    public int getRuleIndex() { return 33; }

    /**
     * Only a TreeListener2 receives enterLabelledStatementContext. Other listeners get no callback
     * for this node.
     */
    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterLabelledStatementContext(this);  }

    /**
     * The exit callback mirrors the enter callback, with the same TreeListener2 check.
     */
    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitLabelledStatementContext(this);  }

    /**
     * Dispatches to visitReturnStatementContext only for TreeVisitor instances; any other
     * visitor just walks the children.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitLabelledStatement(this); 
    // The TreeVisitor call above is visitLabelledStatement. Any other visitor gets whatever its
    // visitChildren combines from the children.
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public TerminalNode getColon() { return getToken(16, 0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
}
