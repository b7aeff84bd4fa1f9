/*
 * Alternative form of PropertyAssignmentContext holding a GetterContext, tokens of types 7 and 8
 * and a FunctionBodyContext, built by copying an existing PropertyAssignmentContext. Each child
 * has a grammar-named twin accessor that runs the same lookup.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class PropertyGetterContext extends PropertyAssignmentContext {
    /**
     * Despite the name, returns the GetterContext child, the same as getGetter, or null when it is
     * absent.
     */
    public GetterContext getRange() {
        return getRuleContext(GetterContext.class, 0);
    }

    public TerminalNode getOpen() {
        return getToken(7, 0);
    }

    public TerminalNode getClose() {
        return getToken(8, 0);
    }

    /**
     * Despite the name, returns the FunctionBodyContext child, the same as getFunctionBody, or
     * null when it is absent.
     */
    public FunctionBodyContext getIndexArg() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    public PropertyGetterContext(PropertyAssignmentContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterPropertyGetter(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitPropertyGetter(this);
    }

    /**
     * A TreeVisitor gets visitPropertyGetter; any other visitor visits the children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitPropertyGetter(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public GetterContext getGetter() { return getRuleContext(GetterContext.class,0); }
	public FunctionBodyContext getFunctionBody() { return getRuleContext(FunctionBodyContext.class,0); }
}
