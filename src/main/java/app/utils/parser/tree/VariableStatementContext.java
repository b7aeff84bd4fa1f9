/*
 * Exposes the VariableDeclarationListContext and EosContext children of a variable statement, each
 * under two names: getParameterList and getVariableDeclarationList, and getTypeSpec and getEos.
 * Its listener callbacks have different names: entering calls enterVariableStatement and leaving
 * calls collectDeclarations.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node pairing an optional VariableDeclarationListContext with an EosContext.
 */
public class VariableStatementContext extends ParserRuleContext {
	public VariableDeclarationListContext getParameterList() {
		// This is null when the optional declaration list is absent, so callers must check it
		// before reading declarations.
		return this.getRuleContext(
				VariableDeclarationListContext.class, 0);
	}

	public EosContext getTypeSpec() {
		return this.getRuleContext(
				EosContext.class, 0);
	}

	public VariableStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 15;
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterVariableStatement(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		// ParseTreeWalker calls exitRule after walking all children, so collectDeclarations runs
		// once the declaration list below has been entered and left.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).collectDeclarations(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitVariableStatement(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public VariableDeclarationListContext getVariableDeclarationList() { return getRuleContext(VariableDeclarationListContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
