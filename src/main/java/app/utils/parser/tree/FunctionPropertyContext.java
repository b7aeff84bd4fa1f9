package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Property item alternative. Its key, value and tail getters return null for whichever parts the
 * parse did not include.
 */
public class FunctionPropertyContext extends PropertyAssignmentContext {

    public PropertyNameContext getPropertyKey() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    /**
     * Token types 7 and 8 are the same tokens getOpenParen and getCloseParen return, so the two
     * getter pairs give the same nodes.
     */
    public TerminalNode getPropOpen() {
        return getToken(7, 0);
    }

    public TerminalNode getPropClose() {
        return getToken(8, 0);
    }

    /**
     * Only the first FunctionBodyContext child is returned.
     */
    public FunctionBodyContext getPropValue() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    /**
     * Type 118 is the token getAsync also reads, and type 25 below is the one getMultiply reads.
     */
    public TerminalNode getPropSeparator() {
        return getToken(118, 0);
    }

    public TerminalNode getPropColon() {
        return getToken(25, 0);
    }

    /**
     * Returns the first FormalParameterListContext, the same child as getFormalParameterList, or
     * null when the property has none.
     */
    public FormalParameterListContext getPropTail() {
        return getRuleContext(FormalParameterListContext.class, 0);
    }

    /**
     * Copies the state of the generic property item being replaced.
     */
    public FunctionPropertyContext(PropertyAssignmentContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterFunctionProperty(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitFunctionProperty(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The cast is unchecked. Any other visitor only walks the children.
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitFunctionProperty(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public TerminalNode getAsync() { return getToken(118, 0); }
	public TerminalNode getMultiply() { return getToken(25, 0); }
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
	public FunctionBodyContext getFunctionBody() { return getRuleContext(FunctionBodyContext.class,0); }
	public FormalParameterListContext getFormalParameterList() { return getRuleContext(FormalParameterListContext.class,0); }
}
