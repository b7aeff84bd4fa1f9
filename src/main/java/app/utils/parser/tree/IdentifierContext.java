/*
 * Parse-tree node for rule index 78 matching a single token of type 130, 122 or 118. Each typed
 * getter returns that token only when it has that type, and otherwise null. Listeners are reached
 * through the GroupOne callbacks, and accept dispatches to visitIdentifier.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IdentifierContext extends ParserRuleContext {
	public TerminalNode getFirstModifier() {
		// Same lookup as getIdentifier: the first token of type 130, or null.
		return this.getToken(130, 0);
	}

	public TerminalNode getSecondModifier() {
		// Token type 122 is also read by Let_Context, so this token alone does not tell the two
		// nodes apart.
		return this.getToken(122, 0);
	}

	public TerminalNode getThirdModifier() {
		// Token type 118 is the same one returned by getAsync.
		return this.getToken(118, 0);
	}

	public IdentifierContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 78;
	}

	public void enterRule(ParseTreeListener listener) {
		// Uses enterGroupOne and exitGroupOne, not the Basic or Alt hooks used by the other nodes.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupOne(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupOne(this);
		}
	}

	/**
	 * Raw Object return; a TreeVisitor gets visitIdentifier, and any other visitor falls back to
	 * visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitIdentifier(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getIdentifier() { return getToken(130, 0); }
	public TerminalNode getNonStrictLet() { return getToken(122, 0); }
	public TerminalNode getAsync() { return getToken(118, 0); }

	/** The identifier's token, whichever word it is. */
	public TerminalNode getToken() { return getChildCount() == 1 && getChild(0) instanceof TerminalNode ? (TerminalNode) getChild(0) : null; }
}
