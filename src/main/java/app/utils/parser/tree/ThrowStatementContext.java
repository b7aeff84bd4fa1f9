/*
 * Parse-tree node whose three children can each be read by a short accessor and by a grammar-named
 * one, and both return the same node. Enter, exit and accept go to the ThrowStatement methods of
 * TreeListener2 and TreeVisitor. Other listeners get no call, and other visitors walk the
 * children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 34 with up to one type-93 token, one ExpressionSequenceContext and one
 * EosContext.
 */
public class ThrowStatementContext extends ParserRuleContext {

    /**
     * Returns the first type-93 child token or null; getThrow reads the same token.
     */
    public TerminalNode colonToken() {
        return getToken(93, 0) ;
    }

    /**
     * Null when no ExpressionSequenceContext child exists. The other accessors still work independently.
     */
    public ExpressionSequenceContext typeArgs() {
        return getRuleContext(ExpressionSequenceContext.class, 0) ;
    }

    /**
     * isInstance matching means any EosContext subclass is returned; this is the same node as
     * getEos.
     */
    public EosContext typeName() {
        return getRuleContext(EosContext.class, 0) ;
    }

    public ThrowStatementContext(ParserRuleContext parent, int invokingState
    ) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        // Tree tools use this index to name the node, so it must match the parser's rule list.
        return 34 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterThrowStatement(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitThrowStatement(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitThrowStatement(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getThrow() { return getToken(93, 0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
