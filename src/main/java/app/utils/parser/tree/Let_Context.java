/*
 * Parse-tree node for rule index 81 holding one token of type 122 or 121. Each getter returns that
 * token only when its type matches, and otherwise null. Listeners are reached through the Alt
 * callbacks.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class Let_Context extends ParserRuleContext {
    public TerminalNode getStrLit() {
        // Same lookup as getNonStrictLet; IdentifierContext also matches token type 122, so the
        // node class, not the token, identifies this rule.
        return this.getToken(122, 0);
    }

    public TerminalNode getNumLit() {
        // Same lookup as getStrictLet: the first token of type 121, or null.
        return this.getToken(121, 0);
    }

    public Let_Context(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 81;
    }

    public void enterRule(ParseTreeListener listener) {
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
        // A TreeVisitor receives visitLet_; other visitors walk the children.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitLet_(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getNonStrictLet() { return getToken(122, 0); }
	public TerminalNode getStrictLet() { return getToken(121, 0); }
}
