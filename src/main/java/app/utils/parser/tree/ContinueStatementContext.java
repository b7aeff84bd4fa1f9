/*
 * Parse-tree node for rule 23, with lookups for a type-83 token, an EosContext child and an
 * IdentifierContext child. A tree walk calls enterRule and exitRule, which forward only to a
 * TreeListener2, and accept sends a TreeVisitor to visitContinueStatement and any other visitor
 * through its default child walk.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ContinueStatementContext extends ParserRuleContext {
	/**
	 * Same token as getContinue; null when the node has no type-83 child.
	 */
	public TerminalNode getName() {
		return getToken(83, 0);
	}

	/**
	 * Same node as getEos.
	 */
	public EosContext getTypeRef() {
		return getRuleContext(EosContext.class, 0);
	}

	/**
	 * Same node as getIdentifier; null when the node has no identifier child.
	 */
	public IdentifierContext getInitializer() {
		return getRuleContext(IdentifierContext.class, 0);
	}

	public ContinueStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 23;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners of any other type get no callback for this node.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterContinueStatement(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitContinueStatement(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast is unchecked; it relies on every TreeVisitor providing visitContinueStatement.
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitContinueStatement(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getContinue() { return getToken(83, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
}
