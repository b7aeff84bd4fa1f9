/*
 * Collects one ScriptStatement per outermost source element of the parsed query into the caller's
 * list, counting depth the same way as NestedDepthCollector, and keeps a reference to the panel.
 */
package t3.utils.findquery;

import java.util.List;

import app.utils.parser.tree.QueryEvaluator;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.mongo.query.ScriptStatement;

class NestedDepthCollectorWithPanel extends QueryEvaluator {

	final QueryTabBase panel;
	int depth = 0;
	final List collected;
	
	NestedDepthCollectorWithPanel(QueryTabBase panel, String queryText, List statements) {
		super(queryText);
		this.collected = statements;
		this.panel = panel;
	}
	
	@Override
	public void enterSourceElementContext(SourceElementContext ctx) {
		// Depth relies on enter and exit calls arriving in balanced pairs; only depth 1 adds a
		// statement.
		depth++;
		if (depth == 1) {
			collected.add(new ScriptStatement(ctx));
		}
	}
	
	@Override
	public void exitSourceElementContext(SourceElementContext ctx) {
		depth--;
	}

}
