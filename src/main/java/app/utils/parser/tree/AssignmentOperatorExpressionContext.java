/*
 * Alternative form of SingleExpressionContext holding SingleExpressionContext operands and one
 * AssignmentOperatorContext child, built by copying an existing SingleExpressionContext. Listener
 * and visitor dispatch reach the assignment-operator-expression callbacks only for TreeListener2
 * and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public
class AssignmentOperatorExpressionContext extends SingleExpressionContext {
    public List getItems() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    /**
     * Counts only SingleExpressionContext children: with two operands they are getItem(0) and
     * getItem(1). The operator node is skipped, and an index past the last match gives null.
     */
    public SingleExpressionContext getItem(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    /**
     * Runs the same lookup as getAssignmentOperator and returns null when no
     * AssignmentOperatorContext child exists.
     */
    public AssignmentOperatorContext getSuffix() {
        return getRuleContext(AssignmentOperatorContext.class, 0);
    }

    public AssignmentOperatorExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterAssignmentOperatorExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitAssignmentOperatorExpression(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitAssignmentOperatorExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
	public AssignmentOperatorContext getAssignmentOperator() { return getRuleContext(AssignmentOperatorContext.class,0); }
}
