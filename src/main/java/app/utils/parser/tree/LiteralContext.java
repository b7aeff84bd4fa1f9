/*
 * Gives typed access to the parts of a literal node. These are tokens of types 60, 61, 131 and 4,
 * and TemplateStringLiteralContext, NumericLiteralContext and BigintLiteralContext children. Each
 * part has a first getter and a second one under the grammar's element name that runs the same
 * lookup, and type 131 has a third, getStringToken. Getters return null for parts the node lacks,
 * so callers test them in turn to find the literal's kind.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LiteralContext extends ParserRuleContext {

    public TerminalNode getLBrace() {
        return this.getToken(60, 0);
    }

    public TerminalNode getRBrace() {
        return this.getToken(61, 0);
    }

    public TerminalNode getNumber() {
        // Type 131 is read here, by getStringLiteral and by getStringToken, and all three return
        // the same node.
        return this.getToken(131, 0);
    }

    public TemplateStringLiteralContext getArg() {
        return this.getRuleContext(TemplateStringLiteralContext.class,0);
    }

    public TerminalNode getSemicolon() {
        // This returns the type-4 token, which getRegularExpressionLiteral also returns.
        return this.getToken(4, 0);
    }

    public NumericLiteralContext getType() {
        return this.getRuleContext(NumericLiteralContext.class,0);
    }

    public BigintLiteralContext getModifier() {
        return this.getRuleContext(BigintLiteralContext.class,0);
    }

    public LiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 70;
    }

    /**
     * Only a TreeListener2 is notified. Other listeners see nothing for this node.
     */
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
        // TreeVisitor's raw result is cast to T unchecked. Other visitors fall back to
        // visitChildren.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitLiteral(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getNullLiteral() { return getToken(60, 0); }
	public TerminalNode getBooleanLiteral() { return getToken(61, 0); }
	public TerminalNode getStringLiteral() { return getToken(131, 0); }
	public TerminalNode getRegularExpressionLiteral() { return getToken(4, 0); }
	public TemplateStringLiteralContext getTemplateStringLiteral() { return getRuleContext(TemplateStringLiteralContext.class,0); }
	public NumericLiteralContext getNumericLiteral() { return getRuleContext(NumericLiteralContext.class,0); }
	public BigintLiteralContext getBigintLiteral() { return getRuleContext(BigintLiteralContext.class,0); }

	// Accessors under the names the shell code completion calls.
	public TerminalNode getStringToken() { return getToken(131, 0); }
}
