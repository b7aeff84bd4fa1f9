/*
 * Walks a parsed query and adds one ScriptStatement per outermost source element to the caller's
 * list, skipping elements nested inside another.
 */
package t3.utils.findquery;

import java.util.List;

import app.utils.parser.tree.QueryEvaluator;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.mongo.query.ScriptStatement;

class NestedDepthCollector extends QueryEvaluator {

	int depth = 0;
	final List collected;
	
	NestedDepthCollector(String queryText, List statements) {
		super(queryText);
		this.collected = statements;
	}
	
	@Override
	public void enterSourceElementContext(SourceElementContext ctx) {
		// Example: an element holding one nested element enters at depth 1 (collected), then 2
		// (skipped); the two exits bring depth back to 0.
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
