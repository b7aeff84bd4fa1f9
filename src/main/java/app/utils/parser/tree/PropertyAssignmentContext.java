/*
 * Base node for rule index 58 with no accessors or dispatch of its own; copyFrom lets a labelled
 * subclass take over a generic node's fields.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class PropertyAssignmentContext extends ParserRuleContext {
	public PropertyAssignmentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 58;
	}

	public PropertyAssignmentContext() {
	}

	public void copyFrom(PropertyAssignmentContext ctx) {
		super.copyFrom(ctx);
	}
}
