package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative created from an AnonymousFunctionContext via copyFrom. getEqualsToken and
 * getAssignToken read token types 59 and 118, and either may be null.
 */
public class ArrowFunctionContext extends AnonymousFunctionContext {
	public ArrowFunctionParametersContext getTarget() {
		return getRuleContext(ArrowFunctionParametersContext.class,0);
	}
	/**
	 * getEqualsToken and getARROW both read token type 59, and getAssignToken and getAsync both
	 * read 118. A type number changed in one accessor must be changed in its twin.
	 */
	public TerminalNode getEqualsToken() { return getToken(59, 0); }
	/**
	 * ArrowFunctionBodyContext must be a ParserRuleContext subtype, since getRuleContext accepts only those.
	 */
	public ArrowFunctionBodyContext getValue() {
		return getRuleContext(ArrowFunctionBodyContext.class,0);
	}
	public TerminalNode getAssignToken() { return getToken(118, 0); }
	/**
	 * copyFrom moves the generic context's parent, tokens and children onto this labeled node.
	 */
	public ArrowFunctionContext(AnonymousFunctionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterArrowFunctionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitArrowFunctionContext(this);
	}
	/**
	 * This is the raw accept signature, so it returns Object and callers using typed visitors must
	 * cast the result.
	 */
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitArrowFunction(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getARROW() { return getToken(59, 0); }
	public TerminalNode getAsync() { return getToken(118, 0); }
	/**
	 * getArrowFunctionParameters returns the same child as getTarget, and getArrowFunctionBody the
	 * same child as getValue.
	 */
	public ArrowFunctionParametersContext getArrowFunctionParameters() { return getRuleContext(ArrowFunctionParametersContext.class,0); }
	public ArrowFunctionBodyContext getArrowFunctionBody() { return getRuleContext(ArrowFunctionBodyContext.class,0); }
}
