package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Expression alternative built from an existing SingleExpressionContext via copyContextFrom, not from a
 * parent and invoking state.
 */
public class ClassExpressionContext extends SingleExpressionContext {
	/**
	 * getCastToken and getClassKeyword both read the first type-111 token.
	 */
	public TerminalNode getCastToken() { return getToken(111, 0); }
	/**
	 * This is the same ClassTailContext child that getClassTail returns. It is null when absent.
	 */
	public ClassTailContext getCastType() {
		return getRuleContext(ClassTailContext.class,0);
	}
	public IdentifierContext getIdentifier() {
		return getRuleContext(IdentifierContext.class,0);
	}
	/**
	 * No parent or invoking state is passed here. Both come from ctx.
	 */
	public ClassExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only TreeListener2 listeners get enter and exit callbacks.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterClassExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitClassExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// A visitor that is not a TreeVisitor falls back to visitChildren, so it still reaches the
		// cast type and IdentifierContext children.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitClassExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getClassKeyword() { return getToken(111, 0); }
	public ClassTailContext getClassTail() { return getRuleContext(ClassTailContext.class,0); }
}
