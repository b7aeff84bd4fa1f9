/*
 * Parse-tree node for rule index 54, created under a parent with its invoking state number and
 * holding a sequence of SourceElementContext children. getPairs and getSourceElements return the
 * same children, one raw and one typed, and getPair and getSourceElement the same indexed child.
 * Enter, exit and accept forward to the SourceElements callbacks of TreeListener2 and TreeVisitor,
 * and other visitors visit the children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule 54; getPairs lists every SourceElementContext child in source order.
 */
public class SourceElementsContext extends ParserRuleContext {
    public List getPairs() {
        return getRuleContexts(SourceElementContext.class);
    }

    /**
     * Returns the i-th SourceElementContext child, counting only children of that type, or null
     * when i is out of range.
     */
    public SourceElementContext getPair(int i) {
        return getRuleContext(SourceElementContext.class, i);
    }

    public SourceElementsContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public int getRuleIndex() {
        return 54;
    }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).enterSourceElements(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).exitSourceElements(this);
    }
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Non-TreeVisitor visitors get the generic walk over each child.
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>)visitor).visitSourceElements(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public List<SourceElementContext> getSourceElements() { return getRuleContexts(SourceElementContext.class); }
	public SourceElementContext getSourceElement(int i) { return getRuleContext(SourceElementContext.class,i); }
}
