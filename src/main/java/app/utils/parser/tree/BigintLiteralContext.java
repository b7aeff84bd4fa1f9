/*
 * Parse-tree node for rule index 74, created directly under a parent context with the invoking
 * state number rather than copied from a generic node. Each of its four token types can be read
 * under two names, one set named after punctuation and the other after literal kinds. Enter, exit
 * and accept forward to the BigintLiteral callbacks of TreeListener2 and TreeVisitor, and other
 * visitors visit the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BigintLiteralContext extends ParserRuleContext {

    /**
     * Same token type as getBigDecimalIntegerLiteral; returns null when the node has no child
     * token of that type.
     */
    public TerminalNode getLeftBrace() {
        return getToken(70, 0);
    }

    /**
     * Same token type as getBigHexIntegerLiteral.
     */
    public TerminalNode getRightBrace() {
        return getToken(67, 0);
    }

    /**
     * Same token type as getBigOctalIntegerLiteral.
     */
    public TerminalNode getComma() {
        return getToken(68, 0);
    }

    /**
     * Same token type as getBigBinaryIntegerLiteral.
     */
    public TerminalNode getColon() {
        return getToken(69, 0);
    }

    public BigintLiteralContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public int getRuleIndex() {
        return 74;
    }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).enterBigintLiteral(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).exitBigintLiteral(this);
    }
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>)visitor).visitBigintLiteral(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getBigDecimalIntegerLiteral() { return getToken(70, 0); }
	public TerminalNode getBigHexIntegerLiteral() { return getToken(67, 0); }
	public TerminalNode getBigOctalIntegerLiteral() { return getToken(68, 0); }
	public TerminalNode getBigBinaryIntegerLiteral() { return getToken(69, 0); }
}
