/*
 * Parse-tree listener that gathers the source line numbers of syntax error nodes, as strings, into
 * a caller-supplied set, keeping at most three.
 */
package app.utils.mongo;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import app.utils.parser.tree.EmptyListener;

/** Records the line numbers of up to three syntax errors. */
class SyntaxErrorCollector extends EmptyListener {
  final Set errorLines;
  final MongoFunctionStore source;

  SyntaxErrorCollector(MongoFunctionStore source, Set errorLines) {
    this.source = source;
    this.errorLines = errorLines;
  }

  @Override public void visitErrorNode(ErrorNode node) {
    // A repeated line adds nothing to the set, leaving room for later distinct lines.
    if (errorLines.size() < 3) {
      errorLines.add("" + node.getSymbol().getLine());
    }
  }
}
