/*
 * Parse-tree node pairing tokens of types 5 and 6 with an optional ElementListContext. Each of
 * those three children has two accessors, such as contents and getElementList, that run the same
 * lookup and give the same result.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 55 holding tokens of types 5 and 6 around an optional ElementListContext.
 */
public class ArrayLiteralContext extends ParserRuleContext {

    /**
     * getToken returns the first child token of type 5, or null when the node has none.
     */
    public TerminalNode openBracketToken() {
        return getToken(5, 0) ;
    }

    /**
     * Null when there is no ElementListContext child, so check before descending.
     */
    public ElementListContext contents() {
        return getRuleContext(ElementListContext.class, 0) ;
    }

    public TerminalNode closeBracketToken() {
        return getToken(6, 0) ;
    }

    public ArrayLiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        return 55 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterArrayLiteral(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitArrayLiteral(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitArrayLiteral(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBracket() { return getToken(5, 0); }
	public TerminalNode getCloseBracket() { return getToken(6, 0); }
	public ElementListContext getElementList() { return getRuleContext(ElementListContext.class,0); }
}
