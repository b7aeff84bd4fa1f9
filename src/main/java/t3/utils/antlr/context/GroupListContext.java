/*
 * Parse-tree node for rule 45 that holds GroupItemContext children separated by type-6 tokens, and
 * dispatches itself to ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class GroupListContext extends ParserRuleContext {
	/**
	 * getParams and getSeparatorTokens are separate filters over the same children, so their
	 * indexes line up neither with each other nor with getChild positions.
	 */
	public List getParams() { return getRuleContexts(GroupItemContext.class); }
	public GroupItemContext getParam(int i) {
		return getRuleContext(GroupItemContext.class,i);
	}
	public List getSeparatorTokens() { return getTokens(6); }
	public TerminalNode getSeparatorToken(int i) { return getToken(6, i); }
	public GroupListContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 45; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitGroupList(this);
		else return visitor.visitChildren(this);
	}
}
