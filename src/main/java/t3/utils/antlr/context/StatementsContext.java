package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule index 2. Names and type-2 tokens are kept in separate lists, so their interleaving in the
 * source is only visible through getChild order.
 */
public class StatementsContext extends ParserRuleContext {
	/**
	 * Raw List of StatementEndContext children in source order; it is empty, not null, when there
	 * are none, and elements need a cast.
	 */
	public List getNames() {
		return getRuleContexts(StatementEndContext.class);
	}

	/**
	 * i is the position among StatementEndContext children only; out of range returns null.
	 */
	public StatementEndContext getName(int i) {
		return getRuleContext(StatementEndContext.class,i);
	}

	/**
	 * Token type 2 is also what CreateTriggerStmtContext exposes through getCommas.
	 */
	public List getCommas() { return getTokens(2); }
	/**
	 * i counts only type-2 tokens, so comma 0 is the first comma wherever it sits among the
	 * children; past the last one gives null.
	 */
	public TerminalNode getComma(int i) {
		return getToken(2, i);
	}

	public StatementsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The literal 2 must equal this rule's slot in the parser's rule table.
	 */
	@Override public int getRuleIndex() { return 2; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The enter overload is chosen at compile time from the static type of this.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitStatementsNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public List<StatementEndContext> getStatements() { return getRuleContexts(StatementEndContext.class); }
}
