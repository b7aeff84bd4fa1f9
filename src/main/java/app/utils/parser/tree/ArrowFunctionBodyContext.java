package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for rule arrowFunctionBody in the shell script grammar.
 */
public class ArrowFunctionBodyContext extends ParserRuleContext {
	/**
	 * Both getters return null when their child is absent, so callers need to test each one rather
	 * than assume either is set.
	 */
	public SingleExpressionContext getSingleExpression() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public FunctionBodyContext getFunctionBody() {
		return getRuleContext(FunctionBodyContext.class,0);
	}
	public ArrowFunctionBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 68 must match this rule's slot in the parser's rule-name table, which tree
	 * printing and error messages use to name the node.
	 */
	@Override public int getRuleIndex() { return 68; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterArrowFunctionBody(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitArrowFunctionBody(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitArrowFunctionBody(this);
		else return visitor.visitChildren(this);
	}
}
