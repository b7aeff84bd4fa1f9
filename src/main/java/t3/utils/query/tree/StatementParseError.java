package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;

class StatementParseError extends SqlSyntaxException {
    /**
     * Kept so handlers can reach the visitor that raised the error.
     */
    final UndoListener statementVisitor;
    public StatementParseError(UndoListener statementVisitor, ParserRuleContext ctx, String message) {
        super(statementVisitor.statement, ctx, message);
        this.statementVisitor = statementVisitor;
    }
}
