/*
 * Parse-tree node for the AnonymousFunctionDecl alternative. It reads child tokens by numeric type
 * and child rule nodes by class, and it routes enter, exit and accept to the AnonymousFunctionDecl
 * methods of TreeListener2 and TreeVisitor. Each short-named accessor returns the same node as one
 * grammar-named accessor; for example, commaToken and getFunction both return the first type-88
 * token. Every accessor returns null when its child is absent.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Alternative node that does not override getRuleIndex, so its rule index is whatever
 * AnonymousFunctionContext reports.
 */
public class AnonymousFunctionDeclContext extends AnonymousFunctionContext {

    /**
     * getToken returns the first child terminal of type 88, counting only terminals of that type
     * and skipping every other child.
     */
    public TerminalNode commaToken() {
        return getToken(88, 0) ;
    }

    public TerminalNode leftParenToken() {
        return getToken(7, 0) ;
    }

    public TerminalNode rightParenToken() {
        return getToken(8, 0) ;
    }

    public FunctionBodyContext argumentList() {
        return getRuleContext(FunctionBodyContext.class, 0) ;
    }

    public TerminalNode semicolonToken() {
        return getToken(118, 0) ;
    }

    public TerminalNode dotToken() {
        return getToken(25, 0) ;
    }

    /**
     * Null when there is no FormalParameterListContext child. This is independent of whether
     * argumentList is present.
     */
    public FormalParameterListContext qualifier() {
        return getRuleContext(FormalParameterListContext.class, 0) ;
    }

    /**
     * Takes over the state of the generic AnonymousFunctionContext through copyLabelFrom, so this
     * labeled node can stand in the tree where that context was.
     */
    public AnonymousFunctionDeclContext(AnonymousFunctionContext ctx) {
        copyLabelFrom(ctx) ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener of any other type gets no callback for this node, here or in exitRule.
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterAnonymousFunctionDecl(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitAnonymousFunctionDecl(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is not a TreeVisitor falls back to visitChildren, which still visits
        // every child of this node.
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor ).visitAnonymousFunctionDecl(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getFunction() { return getToken(88, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public TerminalNode getAsync() { return getToken(118, 0); }
	public TerminalNode getMultiply() { return getToken(25, 0); }
	public FunctionBodyContext getFunctionBody() { return getRuleContext(FunctionBodyContext.class,0); }
	public FormalParameterListContext getFormalParameterList() { return getRuleContext(FormalParameterListContext.class,0); }
}
