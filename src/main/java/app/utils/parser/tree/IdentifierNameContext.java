package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 77 with at most one IdentifierContext and one ReservedWordContext read here.
 */
public class IdentifierNameContext extends ParserRuleContext {

    /**
     * The two accessors are independent, so either one may return null while the other does not.
     */
    public IdentifierContext leftOperand() {
        return getRuleContext(IdentifierContext.class, 0) ;
    }

    /**
     * Returns the first ReservedWordContext child, or null. getReservedWord below reads the same
     * child.
     */
    public ReservedWordContext rightOperand() {
        return getRuleContext(ReservedWordContext.class, 0) ;
    }

    /**
     * invokingState is the parser state that entered this rule. ANTLR uses -1 when there is none.
     */
    public IdentifierNameContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    /**
     * Fixed at 77. It must match the parser's rule numbering.
     */
    @Override public int getRuleIndex() {
        return 77 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterIdentifierName(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitIdentifierName(this) ;
        }
    }

    /**
     * Visitors that are not a TreeVisitor get visitChildren, never visitSelector.
     */
    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            // The cast is unchecked, so visitIdentifierName's actual result must fit T.
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitIdentifierName(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	/**
	 * identifier and getModifier read the same child as leftOperand. getLiteral looks for a
	 * PropertyNameContext, which is neither operand's class.
	 */
	public ReservedWordContext getReservedWord() { return getRuleContext(ReservedWordContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public IdentifierContext identifier() { return getRuleContext(IdentifierContext.class, 0); }

	// Accessors under the names the shell code completion calls.
	public IdentifierContext getModifier() { return getRuleContext(IdentifierContext.class, 0); }
	/** A property name written as a literal (string, name or [expression]); null for a plain name. */
	public PropertyNameContext getLiteral() { return getRuleContext(PropertyNameContext.class, 0); }
}
