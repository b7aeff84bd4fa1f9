/*
 * Parse-tree node for rule index 94 that holds a run of FieldNameContext children together with
 * type-3 terminal tokens, both offered as whole lists and by position.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FieldPathContext extends ParserRuleContext {
	public List<FieldNameContext> getStatements() {
		return getRuleContexts(FieldNameContext.class);
	}
	/**
	 * Counts only FieldNameContext children; returns null past the end.
	 */
	public FieldNameContext getStatement(int i) {
		return getRuleContext(FieldNameContext.class,i);
	}
	/**
	 * Lists every type-3 terminal child in order, and is empty when the node has none;
	 * getSemicolonToken(i) returns the i-th of them, or null.
	 */
	public List<TerminalNode> getSemicolonTokens() { return getTokens(3); }
	public TerminalNode getSemicolonToken(int i) {
		return getToken(3, i);
	}
	public FieldPathContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 94; }
	/**
	 * A listener that does not implement ParseListener gets no callback for this node.
	 */
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFieldPath(this);
			}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFieldPath(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitFieldPath(this);
		else return visitor.visitChildren(this);
	}
}
