package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the PrefixedPropertyAssignment alternative of PropertyAssignmentContext in the shell script grammar.
 */
public class PrefixedPropertyAssignmentContext extends PropertyAssignmentContext {
	public PropertyNameContext getPropertyName() {
		return getRuleContext(PropertyNameContext.class,0);
	}
	/**
	 * Returns the first type-16 token, or null.
	 */
	public TerminalNode getColon() { return getToken(16, 0); }
	/**
	 * getPrefix, getHashtag and getDot all look up the first type-30 token, so they return the
	 * same node.
	 */
	public TerminalNode getPrefix() { return getToken(30, 0); }
	/**
	 * getModifier does the same lookup and returns the same node.
	 */
	public IdentifierContext getIdentifier() {
		return getRuleContext(IdentifierContext.class,0);
	}
	/**
	 * copyFrom takes over the parent, invoking state and start and stop tokens of the generic
	 * assignment node.
	 */
	public PrefixedPropertyAssignmentContext(PropertyAssignmentContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// A TreeListener2 reacts to this node through checkHashtag on entry and exitHashtag on
		// exit.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).checkHashtag(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitHashtag(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitPrefixedPropertyAssignment(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getHashtag() { return getToken(30, 0); }

	// Accessors under the names the shell code completion calls.
	public IdentifierContext getModifier() { return getRuleContext(IdentifierContext.class, 0); }
	public TerminalNode getDot() { return getToken(30, 0); }
}
