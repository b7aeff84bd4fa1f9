/*
 * Walks the parse tree and records a ScriptStatement for each source element not nested inside
 * another, in the order they are entered.
 */
package t3.utils.mongo.query;

import java.util.List;

import app.utils.parser.tree.EmptyListener;
import app.utils.parser.tree.SourceElementContext;

class TopLevelStatementCollector extends EmptyListener {
	
	final List statements;
	
	/** Nesting depth of statements; only top-level statements are collected. */
	private int depth = 0;
	
	TopLevelStatementCollector(List statements) {
		this.statements = statements;
	}
	
	@Override
	public void enterSourceElementContext(SourceElementContext ctx) {
		// Depth rises before the check, so outermost elements see 1 and nested ones see 2 or more.
		depth++;
		if(depth == 1)
			statements.add(new ScriptStatement(ctx));
	}
	
	@Override
	public void exitSourceElementContext(SourceElementContext ctx) {
		depth--;
	}
}
