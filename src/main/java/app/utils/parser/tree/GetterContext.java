/*
 * Parse-tree node whose two children are each reachable through a short accessor and a
 * grammar-named one that return the same node. target and getIdentifier read the IdentifierContext
 * child; assignedValue and getPropertyName read the PropertyNameContext child. Callbacks go to
 * enterGetter, exitGetter and visitGetter only for TreeListener2 and TreeVisitor implementations.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 75 with at most one IdentifierContext and one PropertyNameContext read here.
 */
public class GetterContext extends ParserRuleContext {

    /**
     * Null when no IdentifierContext child exists.
     */
    public IdentifierContext target() {
        return getRuleContext(IdentifierContext.class, 0) ;
    }

    /**
     * Returns the first PropertyNameContext child or null; getPropertyName returns the same node.
     */
    public PropertyNameContext assignedValue() {
        return getRuleContext(PropertyNameContext.class, 0) ;
    }

    /**
     * The parser passes the enclosing context and the state number from which this rule was
     * invoked.
     */
    public GetterContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        return 75 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterGetter(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitGetter(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitGetter(this) ;
        }
        else {
            // A plain ParseTreeVisitor walks both children through visitChildren.
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
}
