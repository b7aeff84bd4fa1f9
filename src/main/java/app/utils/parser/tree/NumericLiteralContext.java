/*
 * Parse tree node for rule index 73 whose five getters each look for a terminal child of one type
 * from 62 through 66 and return it, or null when there is none. Each type has a second getter
 * under the grammar's element names, so getOperatorTokenA and getDecimalLiteral return the same
 * node. To find which type is present, a caller tests the getters in turn and keeps the non-null
 * one.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NumericLiteralContext extends ParserRuleContext {
	/**
	 * getToken(62, 0) returns the first child of type 62; index 0 means any later match of the
	 * same type is ignored.
	 */
	public TerminalNode getOperatorTokenA() { return getToken(62, 0); }
	public TerminalNode getOperatorTokenB() { return getToken(63, 0); }
	public TerminalNode getOperatorTokenC() { return getToken(64, 0); }
	public TerminalNode getOperatorTokenD() { return getToken(65, 0); }
	public TerminalNode getOperatorTokenE() { return getToken(66, 0); }
	public NumericLiteralContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 73; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterNumericLiteralContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitNumericLiteralContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitNumericLiteral(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getDecimalLiteral() { return getToken(62, 0); }
	public TerminalNode getHexIntegerLiteral() { return getToken(63, 0); }
	public TerminalNode getOctalIntegerLiteral() { return getToken(64, 0); }
	public TerminalNode getOctalIntegerLiteral2() { return getToken(65, 0); }
	public TerminalNode getBinaryIntegerLiteral() { return getToken(66, 0); }
}
