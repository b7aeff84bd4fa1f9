/*
 * Gives access to each child of a class declaration node under two names that run identical
 * lookups. getSemicolon and getClassKeyword both return the type-111 token. Walks and visits
 * dispatch only to TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with a token of type 111, an optional IdentifierContext and a ClassTailContext.
 */
public class ClassDeclarationContext extends ParserRuleContext {
	public TerminalNode getSemicolon() {
		return this.getToken(111, 0);
	}

	public IdentifierContext getModifier() {
		// This is null when the node has no IdentifierContext child. It runs the same lookup as
		// getIdentifier.
		return this.getRuleContext(IdentifierContext.class, 0);
	}

	public ClassTailContext getDeclType() {
		// This is the same child as getClassTail, or null if there is no ClassTailContext.
		return this.getRuleContext(ClassTailContext.class, 0);
	}

	public ClassDeclarationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 46;
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupTwo(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupTwo(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// Other visitors fall through to visitChildren and still reach the identifier and the
			// tail.
			return ((TreeVisitor) visitor).visitClassDeclaration(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getClassKeyword() { return getToken(111, 0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	public ClassTailContext getClassTail() { return getRuleContext(ClassTailContext.class,0); }
}
