/*
 * Alternative form of PropertyAssignmentContext with tokens of types 5, 6 and 16 and
 * SingleExpressionContext children, built by copying an existing PropertyAssignmentContext. Each
 * token and each child list has two accessors that run the same lookup.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class ComputedPropertyExpressionAssignmentContext extends PropertyAssignmentContext {
    public TerminalNode getOpen() {
        return getToken(5, 0);
    }

    /**
     * Returns the SingleExpressionContext children in tree order. getItem(0) is the first of them
     * and getItem(1) the second, whatever tokens lie between.
     */
    public List getItems() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext getItem(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    public TerminalNode getClose() {
        return getToken(6, 0);
    }

    /**
     * Looks up token type 16, the same token getColon returns, and gives null when it is absent.
     */
    public TerminalNode getComma() {
        return getToken(16, 0);
    }

    public ComputedPropertyExpressionAssignmentContext(PropertyAssignmentContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterComputedPropertyExpressionAssignment(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitComputedPropertyExpressionAssignment(this);
    }

    /**
     * A TreeVisitor gets visitComputedPropertyExpressionAssignment; any other visitor visits the
     * children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitComputedPropertyExpressionAssignment(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBracket() { return getToken(5, 0); }
	public TerminalNode getCloseBracket() { return getToken(6, 0); }
	public TerminalNode getColon() { return getToken(16, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
