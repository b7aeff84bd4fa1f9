/*
 * Parse-tree node for rule 49 whose children may include a PropertyNameContext, a GetterContext or
 * SetterContext, a FormalParameterListContext, a FunctionBodyContext and tokens of types 7, 8, 25
 * and 30. Each lookup is available under at least two names, a numbered or role-style one and the
 * grammar's element name, and both return the same node. Callers find out which form of definition
 * they hold by checking which lookups return non-null.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class MethodDefinitionContext extends ParserRuleContext {
	public PropertyNameContext getTypeRef() {
		// Same node as getPropertyName.
		return getRuleContext(PropertyNameContext.class, 0);
	}

	public TerminalNode getOperator7() {
		// Same token as getOpenParen; paired with getOperator8, which is the same as
		// getCloseParen.
		return getToken(7, 0);
	}

	public TerminalNode getOperator8() {
		return getToken(8, 0);
	}

	public FunctionBodyContext getBody() {
		// Same node as getFunctionBody.
		return getRuleContext(FunctionBodyContext.class, 0);
	}

	public TerminalNode getOperator25() {
		// Same token as getMultiply.
		return getToken(25, 0);
	}

	public TerminalNode getOperator30() {
		// Type 30 is also returned by getHashtag and getPrefix.
		return getToken(30, 0);
	}

	public FormalParameterListContext getParameters() {
		// Same node as getFormalParameterList; null when no parameter list child exists.
		return getRuleContext(FormalParameterListContext.class, 0);
	}

	public GetterContext getMemberName() {
		// Same node as getGetter; null when the definition has no GetterContext child.
		return getRuleContext(GetterContext.class, 0);
	}

	public SetterContext getClosure() {
		// Same node as getSetter; null when the definition has no SetterContext child.
		return getRuleContext(SetterContext.class, 0);
	}

	public MethodDefinitionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 49;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterMethodDefinition(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitMethodDefinition(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitMethodDefinition(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public TerminalNode getMultiply() { return getToken(25, 0); }
	public TerminalNode getHashtag() { return getToken(30, 0); }
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
	public FunctionBodyContext getFunctionBody() { return getRuleContext(FunctionBodyContext.class,0); }
	public FormalParameterListContext getFormalParameterList() { return getRuleContext(FormalParameterListContext.class,0); }
	public GetterContext getGetter() { return getRuleContext(GetterContext.class,0); }
	public SetterContext getSetter() { return getRuleContext(SetterContext.class,0); }

	// Accessors under the grammar's element names.
	public TerminalNode getPrefix() { return getToken(30, 0); }
}
