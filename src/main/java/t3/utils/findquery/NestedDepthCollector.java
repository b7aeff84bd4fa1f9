package t3.utils.findquery;

import java.util.List;

import app.utils.parser.tree.QueryEvaluator;
import app.utils.parser.tree.RootContext;
import t3.utils.mongo.query.ScriptStatement;

/**
 * Collects only the outermost root statements; nested roots only change the depth.
 */
class NestedDepthCollector extends QueryEvaluator {

	int depth = 0;
	final List collected;
	
	NestedDepthCollector(String queryText, List statements) {
		super(queryText);
		this.collected = statements;
	}
	
	@Override
	public void enterRootContext(RootContext ctx) {
		depth++;
		// Depth 1 marks an outermost root, so nested roots add nothing.
		if (depth == 1) {
			collected.add(new ScriptStatement(ctx));
		}
	}
	
	@Override
	public void exitRootContext(RootContext ctx) {
		depth--;
	}
	
}
