/*
 * Parse-tree node whose accessors come in pairs that return the same node or null: openToken and
 * getVar for type 78, closeToken and getConst for type 115, and value and getLet_ for the
 * Let_Context child. Listener and visitor callbacks reach only TreeListener2 and TreeVisitor
 * implementations.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 22. It holds at most one token each of types 78 and 115 and one
 * Let_Context read here.
 */
public class VarModifierContext extends ParserRuleContext {

    public TerminalNode openToken() {
        return getToken(78, 0) ;
    }

    public Let_Context value() {
        return getRuleContext(Let_Context.class, 0) ;
    }

    public TerminalNode closeToken() {
        return getToken(115, 0) ;
    }

    /**
     * The parser passes the enclosing context and the state number from which this rule was
     * invoked.
     */
    public VarModifierContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        return 22 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterVarModifier(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitVarModifier(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitVarModifier(this) ;
        }
        else {
            // A plain ParseTreeVisitor walks the children through visitChildren.
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getVar() { return getToken(78, 0); }
	public TerminalNode getConst() { return getToken(115, 0); }
	public Let_Context getLet_() { return getRuleContext(Let_Context.class,0); }
}
