package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node holding a single token of type 12.
 */
public class EmptyStatementContext extends ParserRuleContext {
	/**
	 * getValueToken and getSemiColon both read the same type-12 token, so they are null together
	 * or non-null together.
	 */
	public TerminalNode getValueToken() {
		// This returns null if the node has no such token, for example after error recovery.
		return this.getToken(12, 0);
	}

	public EmptyStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 18 and has to stay in step with the parser.
		return 18;
	}

	/**
	 * Only a TreeListener2 gets enterGroupTwo and exitGroupTwo. Any other listener sees no event
	 * for this node on entry or exit.
	 */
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

	/**
	 * A TreeVisitor receives visitGroupTwo. Other visitors recurse into the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// The raw ParseTreeVisitor type is used here, so the result comes back as an untyped
		// Object.
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitEmptyStatement(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getSemiColon() { return getToken(12, 0); }
}
