/*
 * Parse-tree node for rule 82, with lookups for a type-12 token and for the end-of-file token.
 * Callers tell which one is present by checking the accessors for null.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.Token;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EosContext extends ParserRuleContext {
	public TerminalNode getColon() {
		// Same token as getSemiColon.
		return getToken(12, 0);
	}

	public TerminalNode getEof() {
		// -1 is Token.EOF, so this returns the same node as getEOF.
		return getToken(-1, 0);
	}

	public EosContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 82;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only TreeListener2 gets the enterEos callback; other listeners are ignored.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterEos(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitEos(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitEos(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getSemiColon() { return getToken(12, 0); }
	public TerminalNode getEOF() { return getToken(Token.EOF, 0); }
}
