/*
 * Parse-tree node for rule index 59, created under a parent with the invoking state number,
 * exposing an identifier-name child, a numeric-literal child, a single-expression child and four
 * token types. The same children are read under three naming sets: key-oriented names, grammar
 * element names, and two names used by shell code completion. Enter, exit and accept forward to
 * the PropertyName callbacks of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PropertyNameContext extends ParserRuleContext {
    /**
     * First IdentifierNameContext child, the same as getIdentifierName, or null when absent.
     */
    public IdentifierNameContext getKeyName() {
        return getRuleContext(IdentifierNameContext.class, 0);
    }

    /**
     * Same token type as getStringLiteral.
     */
    public TerminalNode getKeyToken() {
        return getToken(131, 0);
    }

    /**
     * Same child as getNumericLiteral.
     */
    public NumericLiteralContext getKeyValue() {
        return getRuleContext(NumericLiteralContext.class, 0);
    }

    /**
     * getKeyOpen and getKeyClose read the same token types as getOpenBracket and getCloseBracket.
     */
    public TerminalNode getKeyOpen() {
        return getToken(5, 0);
    }

    /**
     * Same child as getSingleExpression and getExpression: the first SingleExpressionContext, or
     * null.
     */
    public SingleExpressionContext getKeyExpr() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public TerminalNode getKeyClose() {
        return getToken(6, 0);
    }

    public PropertyNameContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public int getRuleIndex() {
        return 59;
    }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).enterPropertyName(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).exitPropertyName(this);
    }
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>)visitor).visitPropertyName(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getStringLiteral() { return getToken(131, 0); }
	public TerminalNode getOpenBracket() { return getToken(5, 0); }
	public TerminalNode getCloseBracket() { return getToken(6, 0); }
	public IdentifierNameContext getIdentifierName() { return getRuleContext(IdentifierNameContext.class,0); }
	public NumericLiteralContext getNumericLiteral() { return getRuleContext(NumericLiteralContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }

	// Accessors under the names the shell code completion calls.
	public TerminalNode getIdentifier() { return getToken(130, 0); }
	public SingleExpressionContext getExpression() { return getRuleContext(SingleExpressionContext.class, 0); }
}
