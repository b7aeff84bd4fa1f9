/*
 * Alternative form of SingleExpressionContext holding SingleExpressionContext children and a token
 * of type 14. It is built by copying an existing SingleExpressionContext and inherits its rule
 * index. getItems and getSingleExpressions run the same lookup, as do getSeparator and getAssign.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class AssignmentExpressionContext extends SingleExpressionContext {
    public List getItems() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    /**
     * The index counts only SingleExpressionContext children, so getItem(0) is the first and
     * getItem(1) the second; any index past the last one returns null.
     */
    public SingleExpressionContext getItem(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    public TerminalNode getSeparator() {
        return getToken(14, 0);
    }

    public AssignmentExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterAssignmentExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        // Leaving this node calls collectAssignments rather than an exit-named callback. A tree
        // walker calls exitRule after the children, so all of them have been visited by then.
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).collectAssignments(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor) visitor).visitAssignmentExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getAssign() { return getToken(14, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
