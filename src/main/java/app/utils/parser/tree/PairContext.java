package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node pairing an optional ParameterListContext with a TerminatorContext.
 */
public class PairContext extends ParserRuleContext {
	public ParameterListContext getParameterList() {
		// Each getter returns null when its child is absent from the parse.
		return (ParameterListContext) this.getRuleContext(
				ParameterListContext.class, 0);
	}

	public TerminatorContext getTypeSpec() {
		return (TerminatorContext) this.getRuleContext(
				TerminatorContext.class, 0);
	}

	public PairContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 15 and must match the parser's rule numbering.
		return 15;
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupOne(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupOne(this);
		}
	}

	/**
	 * A TreeVisitor receives visitGroupOne. Any other visitor falls back to visiting the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitGroupOne(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
