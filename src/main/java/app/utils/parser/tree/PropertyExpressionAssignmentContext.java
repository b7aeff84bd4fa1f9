/*
 * Node for a property assignment alternative whose getters find a PropertyNameContext, a token of
 * type 16 and a SingleExpressionContext among its children. Each has a second getter under the
 * grammar's element names: getArguments with getPropertyName, getCallToken with getColon, and
 * getOperand with getSingleExpression. Listener hooks call TreeListener2 methods and otherwise do
 * nothing, and visitor hooks call TreeVisitor methods and otherwise visit the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Alternative of PropertyAssignmentContext, built from the generic context via copyFrom. getArguments
 * and getOperand return null when that child is absent.
 */
public class PropertyExpressionAssignmentContext extends PropertyAssignmentContext {
	public PropertyNameContext getArguments() {
		return getRuleContext(PropertyNameContext.class,0);
	}
	public TerminalNode getCallToken() { return getToken(16, 0); }
	/**
	 * Matches by instance, so a child of any SingleExpressionContext subclass counts, and only the
	 * first one is returned.
	 */
	public SingleExpressionContext getOperand() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public PropertyExpressionAssignmentContext(PropertyAssignmentContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterPropertyExpressionAssignmentContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitPropertyExpressionAssignmentContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitPropertyExpressionAssignment(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getColon() { return getToken(16, 0); }
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
