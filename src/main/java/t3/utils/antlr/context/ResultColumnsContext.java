package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule resultColumns of the SQL grammar (see SqlParser).
 */
public class ResultColumnsContext extends ParserRuleContext {
	/**
	 * One entry per column, in source order; the parser always reads at least one.
	 */
	public List<ResultColumnContext> resultColumn() {
		return getRuleContexts(ResultColumnContext.class);
	}
	public ResultColumnContext resultColumn(int i) {
		return getRuleContext(ResultColumnContext.class,i);
	}
	/**
	 * Commas separate the columns, so a clean parse has one fewer COMMA than resultColumn entries;
	 * a, b, c gives 3 and 2.
	 */
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public ResultColumnsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_resultColumns; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterResultColumns(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitResultColumns(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors receive this node through visitExpressionList.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitExpressionList(this);
		else return visitor.visitChildren(this);
	}

	// The result columns, as the projection visitor reads them.
	public List<ResultColumnContext> resultColumns() { return resultColumn(); }
}
