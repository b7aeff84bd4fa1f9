/*
 * Parse-tree node for rule index 44 with tokens of types 80 and 42 and optional GroupListContext
 * and HavingContext children, each looked up as the first child of its kind.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class GroupByContext extends ParserRuleContext {
	/**
	 * Tokens of types 80 and 42 are read at position 0, so any second occurrence is reachable only
	 * through the generic child list.
	 */
	public TerminalNode getColonToken() { return getToken(80, 0); }
	public TerminalNode getAsToken() { return getToken(42, 0); }
	/**
	 * Returns null when no GroupListContext child is present.
	 */
	public GroupListContext getType() {
		return getRuleContext(GroupListContext.class,0);
	}
	/**
	 * null when the parameter has no HavingContext child.
	 */
	public HavingContext getDefault() {
		return getRuleContext(HavingContext.class,0);
	}
	public GroupByContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 44; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterGroupBy(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitGroupBy(this);
	}
	/**
	 * A ParseVisitor receives this node through visitGroupListNode; any other visitor just visits
	 * the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitGroupListNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public HavingContext having() { return getRuleContext(HavingContext.class, 0); }
}
