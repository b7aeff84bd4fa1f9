package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for rule 16. It holds a list of VariableDeclarationContext items, the comma tokens of type
 * 13 between them, and an optional separator.
 */
public class VariableDeclarationListContext extends ParserRuleContext {
    /**
     * Returns the VarModifierContext child, the same node getVarModifier returns, or null when it
     * is absent.
     */
    public VarModifierContext getSeparatorContext() { return getRuleContext(VarModifierContext.class, 0); }

    /**
     * Returns an empty list, not null, when there are no items. Items come back in source order.
     */
    public List<VariableDeclarationContext> getItemContexts() { return getRuleContexts(VariableDeclarationContext.class); }

    /**
     * Returns null if the index is out of range rather than throwing.
     */
    public VariableDeclarationContext getItemContext(int paramInt) { return getRuleContext(VariableDeclarationContext.class, paramInt); }

    /**
     * A well-formed list has one comma fewer than it has items. An empty list has none, and a
     * trailing comma would make the counts equal.
     */
    public List<TerminalNode> getCommaTokens() { return getTokens(13); }

    /**
     * Index 0 is the first comma in source order. An index past the last comma gives null.
     */
    public TerminalNode getCommaToken(int paramInt) { return getToken(13, paramInt); }

    public VariableDeclarationListContext(ParserRuleContext paramParserRuleContext, int paramInt) { super(paramParserRuleContext, paramInt); }

    @Override
    public int getRuleIndex() { return 16; }

    /**
     * Listener callbacks for this node go to enterArgumentListContext and exitArgumentListContext,
     * so a TreeListener2 must override those names to see it.
     */
    public void enterRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2) ((TreeListener2)paramParseTreeListener).enterArgumentListContext(this);  }

    public void exitRule(ParseTreeListener paramParseTreeListener) { if (paramParseTreeListener instanceof TreeListener2)
      ((TreeListener2)paramParseTreeListener).exitArgumentListContext(this);  }

    /**
     * A visitor that is not a TreeVisitor just visits the children.
     */
    public Object accept(ParseTreeVisitor paramParseTreeVisitor) { if (paramParseTreeVisitor instanceof TreeVisitor)
      return ((TreeVisitor)paramParseTreeVisitor).visitVariableDeclarationList(this); 
    // Raw types are used here, so the result is Object and callers cast it themselves.
    return paramParseTreeVisitor.visitChildren(this); }
  

	// Accessors under the grammar's element names.
	public List<TerminalNode> getCommas() { return getTokens(13); }
	/**
	 * getCommas, getVarModifier and the getVariableDeclaration pair read the same children as
	 * getCommaTokens, getSeparatorContext and the getItemContext pair.
	 */
	public VarModifierContext getVarModifier() { return getRuleContext(VarModifierContext.class,0); }
	public List<VariableDeclarationContext> getVariableDeclarations() { return getRuleContexts(VariableDeclarationContext.class); }
	public VariableDeclarationContext getVariableDeclaration(int i) { return getRuleContext(VariableDeclarationContext.class,i); }

	// Accessors under the grammar's element names.
	public TerminalNode getComma(int i) { return getToken(13, i); }
}
