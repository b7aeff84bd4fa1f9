/*
 * Parse-tree node for rule index 33. It has optional ResultColumnsContext, FromContext,
 * WhereContext and GroupByContext children and single tokens of types 130, 64, 31 and 144. Its
 * repeated ExprListContext children and its type-4, type-5 and type-6 tokens are offered as lists
 * and by position. A second set of accessors at the end reaches the same four child contexts under
 * shorter names and adds a SqlParser.K_DISTINCT token lookup.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SimpleSelectContext extends ParserRuleContext {
	public TerminalNode getForToken() { return getToken(130, 0); }
	/**
	 * getInitializer and resultColumns perform the same lookup, so both return the same first
	 * ResultColumnsContext child, or null.
	 */
	public ResultColumnsContext getInitializer() {
		return getRuleContext(ResultColumnsContext.class,0);
	}
	public FromContext getCondition() {
		return getRuleContext(FromContext.class,0);
	}
	public WhereContext getTypeName() {
		return getRuleContext(WhereContext.class,0);
	}
	public GroupByContext getUpdate() {
		return getRuleContext(GroupByContext.class,0);
	}
	public TerminalNode getSemicolonToken() { return getToken(64, 0); }
	public TerminalNode getLeftParenToken() { return getToken(31, 0); }
	public TerminalNode getRightParenToken() { return getToken(144, 0); }
	/**
	 * Type-4, type-5 and type-6 tokens are kept in separate lists; each indexed getter counts only
	 * tokens of its own type and returns null past the end.
	 */
	public List<TerminalNode> getCommaTokens() { return getTokens(4); }
	public TerminalNode getCommaToken(int i) {
		return getToken(4, i);
	}
	public List<ExprListContext> getStatements() {
		return getRuleContexts(ExprListContext.class);
	}
	/**
	 * The index counts only ExprListContext children, so i = 0 is the first statement even if
	 * tokens come before it.
	 */
	public ExprListContext getStatement(int i) {
		return getRuleContext(ExprListContext.class,i);
	}
	public List<TerminalNode> getSemicolonTokens() { return getTokens(5); }
	public TerminalNode getSemicolonToken(int i) {
		return getToken(5, i);
	}
	public List<TerminalNode> getCloseBraceTokens() { return getTokens(6); }
	public TerminalNode getCloseBraceToken(int i) {
		return getToken(6, i);
	}
	public SimpleSelectContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 33; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterSimpleSelect(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitSimpleSelect(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitSimpleSelectContext(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public ResultColumnsContext resultColumns() { return getRuleContext(ResultColumnsContext.class, 0); }
	/**
	 * from, where and groupBy repeat the lookups of getCondition, getTypeName and getUpdate, so a
	 * change to which child class a clause maps to must be made in both places.
	 */
	public FromContext from() { return getRuleContext(FromContext.class, 0); }
	public WhereContext where() { return getRuleContext(WhereContext.class, 0); }
	public GroupByContext groupBy() { return getRuleContext(GroupByContext.class, 0); }
	/**
	 * Returns the first terminal child whose type is SqlParser.K_DISTINCT, or null when it is
	 * absent.
	 */
	public TerminalNode distinct() { return getToken(SqlParser.K_DISTINCT, 0); }
}
