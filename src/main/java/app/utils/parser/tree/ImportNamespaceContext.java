package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 9. It holds a type-25 token, any number of IdentifierNameContext children
 * and a type-97 token.
 */
public
class ImportNamespaceContext extends ParserRuleContext {
    /**
     * Returns null when the opening token is missing from this node.
     */
    public TerminalNode getOpen() {
        return getToken(25, 0);
    }

    /**
     * Elements are returned in source order; getElement(i) returns null when i is past the end.
     */
    public List getElements() {
        // This is a raw List. getIdentifierNames returns the same children typed, and both are
        // empty when there are none.
        return getRuleContexts(IdentifierNameContext.class);
    }

    public IdentifierNameContext getElement(int i) {
        return getRuleContext(IdentifierNameContext.class, i);
    }

    /**
     * Uses the same closing token type as the list value rule.
     */
    public TerminalNode getClose() {
        return getToken(97, 0);
    }

    /**
     * The invoking state records the parser state that entered this rule.
     */
    public ImportNamespaceContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Fixed at 9. It must match the parser's rule numbering.
        return 9;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterImportNamespace(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitImportNamespace(this);
    }

    /**
     * Visitors of other types fall back to visiting the children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        // Raw types, so the result is a plain Object.
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitImportNamespace(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getMultiply() { return getToken(25, 0); }
	/**
	 * getMultiply and getAs read the same tokens as getOpen and getClose.
	 */
	public TerminalNode getAs() { return getToken(97, 0); }
	public List<IdentifierNameContext> getIdentifierNames() { return getRuleContexts(IdentifierNameContext.class); }
	public IdentifierNameContext getIdentifierName(int i) { return getRuleContext(IdentifierNameContext.class,i); }
}
