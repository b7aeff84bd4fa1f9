/*
 * Rule-46 parse-tree node with a single optional ExprContext child, dispatched to ParseListener
 * and to ParseVisitor.visitGroupItemNode.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class GroupItemContext extends ParserRuleContext {
	/**
	 * Returns the first ExprContext child, or null if absent. This includes subclasses such
	 * as ComparisonExprContext.
	 */
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	public GroupItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Listeners that branch on rule index see 46 for every GroupItemContext.
	 */
	@Override public int getRuleIndex() { return 46; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterGroupItemContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitGroupItemContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types skip the rule-specific method and go straight through visitChildren
		// to the ExprContext child, if any.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitGroupItemNode(this);
		else return visitor.visitChildren(this);
	}
}
