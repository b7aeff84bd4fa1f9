package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base class for labelled alternatives; subclasses copy the parsed state in through copyStateFrom.
 */
public class PropertyItemContext extends ParserRuleContext {
	public PropertyItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 58;
	}

	public PropertyItemContext() {
	}

	/**
	 * Moves children, tokens and parent from a context built before the alternative was known.
	 */
	public void copyFrom(PropertyItemContext ctx) {
		super.copyFrom(ctx);
	}
}
