package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A statement the SQL query tab does not run (anything but a single SELECT); the label names the
 * kind of statement.
 */
class UnsupportedStatement extends StatementParseError {
    public UnsupportedStatement(SqlStatementVisitor statementVisitor, ParserRuleContext ctx, String label) {
        // The label is used as given, e.g. "INSERT" gives "INSERT is not supported".
        super(statementVisitor, ctx, label + " is not supported");
    }
}
