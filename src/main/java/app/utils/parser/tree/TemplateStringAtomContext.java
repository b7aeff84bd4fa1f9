/*
 * Parse-tree node for rule index 72 that reads up to one token each of types 139, 138 and 10, plus
 * one SingleExpressionContext child. Short and grammar-named accessors return the same nodes in
 * pairs; for example, beginToken and getTemplateStringAtom both read type 139. Callbacks go only
 * to TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TemplateStringAtomContext extends ParserRuleContext {

    /**
     * Null when no type-139 token is a child. Each accessor looks up its own child independently,
     * so callers can test which tokens are present.
     */
    public TerminalNode beginToken() {
        return getToken(139, 0) ;
    }

    public TerminalNode endToken() {
        return getToken(138, 0) ;
    }

    /**
     * Any labeled variant of SingleExpressionContext also matches, because getRuleContext checks with
     * isInstance.
     */
    public SingleExpressionContext expression() {
        return getRuleContext(SingleExpressionContext.class, 0) ;
    }

    /**
     * Returns the first type-10 child token; getTemplateCloseBrace reads the same token.
     */
    public TerminalNode newlineToken() {
        return getToken(10, 0) ;
    }

    public TemplateStringAtomContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    /**
     * Tree tools use this index to name the node, so it must match the parser's rule list.
     */
    @Override public int getRuleIndex() {
        return 72 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterTemplateStringAtom(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitTemplateStringAtom(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitTemplateStringAtom(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getTemplateStringAtom() { return getToken(139, 0); }
	public TerminalNode getTemplateStringStartExpression() { return getToken(138, 0); }
	public TerminalNode getTemplateCloseBrace() { return getToken(10, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
