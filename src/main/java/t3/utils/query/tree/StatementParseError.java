/*
 * Syntax exception raised from a SqlStatementVisitor, located in that visitor's source text, with
 * the visitor kept in a package-visible field.
 */
package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;

class StatementParseError extends SqlSyntaxException {
    final SqlStatementVisitor statementVisitor;
    public StatementParseError(SqlStatementVisitor statementVisitor, ParserRuleContext ctx, String message) {
        super(statementVisitor.source, ctx, message);
        this.statementVisitor = statementVisitor;
    }
}
