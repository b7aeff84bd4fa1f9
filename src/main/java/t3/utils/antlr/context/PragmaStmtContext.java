package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PragmaStmtContext extends ParserRuleContext {
	public TerminalNode getKeyword() { return getToken(114, 0); }
	public PragmaNameContext getTargetList() {
		return getRuleContext(PragmaNameContext.class,0);
	}
	public DatabaseNameContext getModifier() {
		// Shares the getModifier name and the DatabaseNameContext type with
		// QualifiedTableNameContext and ReindexStmtContext.
		return getRuleContext(DatabaseNameContext.class,0);
	}
	/**
	 * Reads token type 3, the same type that ReindexStmtContext and QualifiedTableNameContext read as a
	 * colon.
	 */
	public TerminalNode getEquals() { return getToken(3, 0); }
	public TerminalNode getComma() { return getToken(7, 0); }
	public PragmaValueContext getArgs() {
		return getRuleContext(PragmaValueContext.class,0);
	}
	/**
	 * Types 4 and 5 differ from the parenthesis types used by UpdateStmtContext and
	 * ReleaseStmtContext.
	 */
	public TerminalNode getOpenParen() { return getToken(4, 0); }
	public TerminalNode getCloseParen() { return getToken(5, 0); }
	public PragmaStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 26; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPragmaStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPragmaStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitPragmaStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
