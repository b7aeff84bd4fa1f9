/*
 * Parse-tree node for rule index 52 holding an optional token of type 17 and a
 * SingleExpressionContext. The old and grammar-name getters return the same children. Listeners
 * are reached through the Alt callbacks, and accept dispatches to visitLastFormalParameterArg.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 52, using the Alt callbacks. getValue returns null when there is no
 * SingleExpressionContext child.
 */
public class LastFormalParameterArgContext extends ParserRuleContext {

    public TerminalNode getReturnKw() {
        // getReturnKw and getEllipsis both read token type 17, so either is null when that token
        // is absent.
        return this.getToken(17, 0);
    }

    public SingleExpressionContext getValue() {
        return this.getRuleContext(SingleExpressionContext.class,0);
    }

    public LastFormalParameterArgContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 52;
    }

    public void enterRule(ParseTreeListener listener) {
        // A TreeListener2 has to handle enterAlt and exitAlt to see this node; other listeners get
        // no call.
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterAlt(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitAlt(this);
        }
    }

    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Falls back to visitChildren for any visitor other than a TreeVisitor.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitLastFormalParameterArg(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getEllipsis() { return getToken(17, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
