package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node that can hold a token of type 98 or one of type 131.
 */
public class ImportFromContext extends ParserRuleContext {
	public TerminalNode getFirstKeyword() {
		// Normally only one of these getters returns a token and the other returns null.
		return this.getToken(98, 0);
	}

	/**
	 * Type 131 is the same token getStringLiteral returns, and ImportFromBlockContext reads it
	 * too.
	 */
	public TerminalNode getSecondKeyword() {
		return this.getToken(131, 0);
	}

	public ImportFromContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 10 and must match the parser's rule table.
		return 10;
	}

	/**
	 * Entry and exit go through the GroupTwo callbacks, and the listener receives this node typed
	 * as ImportFromContext.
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
	 * A TreeVisitor gets visitGroupTwo. Other visitors walk the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// The call made here is visitImportFrom. Any other visitor only walks the children.
			return ((TreeVisitor) visitor).visitImportFrom(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getFrom() { return getToken(98, 0); }
	public TerminalNode getStringLiteral() { return getToken(131, 0); }
}
