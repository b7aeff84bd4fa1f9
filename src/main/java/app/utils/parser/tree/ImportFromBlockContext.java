/*
 * Parse tree node for rule index 6 holding children of up to five rule types (ImportFromContext,
 * EosContext, ImportNamespaceContext, ModuleItemsContext and ImportDefaultContext) plus a token of
 * type 131. Each child has two getters of the same type under different names, for example
 * getLoopStatement and getImportFrom, so a caller can use either set. Every getter returns the
 * first matching child or null, and dispatch reaches only TreeListener2 and TreeVisitor callbacks.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ImportFromBlockContext extends ParserRuleContext {
	/**
	 * Returns the first ImportFromContext child, the same one getImportFrom returns, since the
	 * lookup goes by the class passed in.
	 */
	public ImportFromContext getLoopStatement() {
		return getRuleContext(ImportFromContext.class,0);
	}
	public EosContext getBlockStatement() {
		return getRuleContext(EosContext.class,0);
	}
	public ImportNamespaceContext getIfStatement() {
		return getRuleContext(ImportNamespaceContext.class,0);
	}
	public ModuleItemsContext getExprStatement() {
		return getRuleContext(ModuleItemsContext.class,0);
	}
	public ImportDefaultContext getReturnStatement() {
		return getRuleContext(ImportDefaultContext.class,0);
	}
	/**
	 * Reads token type 131, the same child that getStringLiteral returns, or null when there is
	 * none.
	 */
	public TerminalNode getSemicolonToken() { return getToken(131, 0); }
	public ImportFromBlockContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 6; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterImportFromBlockContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitImportFromBlockContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitImportFromBlock(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getStringLiteral() { return getToken(131, 0); }
	public ImportFromContext getImportFrom() { return getRuleContext(ImportFromContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public ImportNamespaceContext getImportNamespace() { return getRuleContext(ImportNamespaceContext.class,0); }
	public ModuleItemsContext getModuleItems() { return getRuleContext(ModuleItemsContext.class,0); }
	public ImportDefaultContext getImportDefault() { return getRuleContext(ImportDefaultContext.class,0); }
}
