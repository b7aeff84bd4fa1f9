/*
 * Gives typed access to an object literal node: brace tokens of types 9 and 11,
 * PropertyAssignmentContext children, and type-13 separators between them. getItems and getItem
 * run the same lookups as getPropertyAssignments and getPropertyAssignment. Walks and visits
 * dispatch to enterObjectLiteral, exitObjectLiteral and visitObjectLiteral.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ObjectLiteralContext extends ParserRuleContext {
	public TerminalNode getOpenBrace() {
		return getToken(9, 0);
	}

	public TerminalNode getCloseBrace() {
		return getToken(11, 0);
	}

	public List<PropertyAssignmentContext> getItems() {
		// This is an empty list, not null, for an empty literal such as {}.
		return getRuleContexts(PropertyAssignmentContext.class);
	}

	public PropertyAssignmentContext getItem(int i) {
		return getRuleContext(PropertyAssignmentContext.class, i);
	}

	public List<TerminalNode> getCommas() {
		// For { a: 1, b: 2 } this holds one type-13 token. The index i in getComma follows the
		// same source order.
		return getTokens(13);
	}

	public TerminalNode getComma(int i) {
		return getToken(13, i);
	}

	public ObjectLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index 65 that names this rule for ANTLR.
		return 65;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterObjectLiteral(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitObjectLiteral(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitObjectLiteral(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public List<PropertyAssignmentContext> getPropertyAssignments() { return getRuleContexts(PropertyAssignmentContext.class); }
	public PropertyAssignmentContext getPropertyAssignment(int i) { return getRuleContext(PropertyAssignmentContext.class,i); }
}
