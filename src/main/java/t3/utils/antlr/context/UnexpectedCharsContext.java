/*
 * Parse-tree node for rule index 1 that collects stray tokens. ParseContext.getSecondStatements
 * lists these nodes alongside the statement lists. getDots reads token type 161, and
 * getChildTokens reads the type named SqlParser.UNEXPECTED_CHAR.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UnexpectedCharsContext extends ParserRuleContext {
	/**
	 * Returns an empty list, never null, when no token of type 161 is present. getDot(i) returns
	 * null past the end.
	 */
	public List getDots() { return getTokens(161); }
	public TerminalNode getDot(int i) {
		return getToken(161, i);
	}

	public UnexpectedCharsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 1; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Non-ParseVisitor visitors fall back to visitChildren and still see the tokens.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitUnexpectedChars(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public List<TerminalNode> getChildTokens() { return getTokens(SqlParser.UNEXPECTED_CHAR); }
}
