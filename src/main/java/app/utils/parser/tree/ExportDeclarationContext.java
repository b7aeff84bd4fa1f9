package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of ExportStatementContext; instances are built from an existing ExportStatementContext and take over
 * its children.
 */
public class ExportDeclarationContext extends ExportStatementContext {
	public TerminalNode getReturnToken() {
		// Returns null when no token of type 116 is a child of this node.
		return getToken(116, 0);
	}
	/**
	 * getType and getEos return the same first EosContext child. getReturnToken and getExport both
	 * read type 116.
	 */
	public EosContext getType() {
		return getRuleContext(EosContext.class,0);
	}
	/**
	 * getName matches getExportFromBlock, and getBlock matches getDeclaration. Each is null when
	 * its child is absent.
	 */
	public ExportFromBlockContext getName() {
		return getRuleContext(ExportFromBlockContext.class,0);
	}
	public DeclarationContext getBlock() {
		return getRuleContext(DeclarationContext.class,0);
	}
	public ExportDeclarationContext(ExportStatementContext parent) {
		// copyFrom moves the parent's children here; without it all getters return null.
		copyFrom(parent);
	}
	@Override
	public void enterRule(ParseTreeListener listener) {
		// A TreeListener2 is notified through enterCallContext and exitCallContext, while a
		// TreeVisitor gets visitExportDeclaration. Listener code must handle this node under the
		// CallContext names.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterCallContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitCallContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Non-TreeVisitor visitors fall back to visitChildren, so the subtree is still walked.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitExportDeclaration(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getExport() { return getToken(116, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public ExportFromBlockContext getExportFromBlock() { return getRuleContext(ExportFromBlockContext.class,0); }
	public DeclarationContext getDeclaration() { return getRuleContext(DeclarationContext.class,0); }
}
