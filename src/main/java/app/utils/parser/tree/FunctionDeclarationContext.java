/*
 * Parse tree node for rule index 45, built from a parent and invoking state. Its getters find a
 * keyword token, an IdentifierContext, tokens of types 7 and 8, optional tokens of types 118 and
 * 25, a FormalParameterListContext and a FunctionBodyContext among its children. Each child has
 * two getters that read the same type, for example getInitializer and getFunctionBody. Listener
 * callbacks go to enterDeclaration and exitDeclaration, while visits go to
 * visitFunctionDeclaration.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionDeclarationContext extends ParserRuleContext {
	public TerminalNode getDeclKeywordToken() { return getToken(88, 0); }
	public IdentifierContext getIdentifier() {
		return getRuleContext(IdentifierContext.class,0);
	}
	/**
	 * getSemicolonToken and getOpenParen both read type 7, and getCommaToken and getCloseParen
	 * both read type 8; each returns the first such child or null.
	 */
	public TerminalNode getSemicolonToken() { return getToken(7, 0); }
	public TerminalNode getCommaToken() { return getToken(8, 0); }
	public FunctionBodyContext getInitializer() {
		return getRuleContext(FunctionBodyContext.class,0);
	}
	/**
	 * Token type 118 is also what ArrowFunctionContext.getAssignToken reads.
	 */
	public TerminalNode getAssignToken() { return getToken(118, 0); }
	/**
	 * Types 118 and 25 read as null when no such child exists, so callers must test the result
	 * before use.
	 */
	public TerminalNode getTypeToken() { return getToken(25, 0); }
	public FormalParameterListContext getTypeSpec() {
		return getRuleContext(FormalParameterListContext.class,0);
	}
	public FunctionDeclarationContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 45; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a TreeListener2 is notified; any other listener sees nothing on entry or exit.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterDeclaration(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitDeclaration(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitFunctionDeclaration(this);
		else return visitor.visitChildren(this);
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
