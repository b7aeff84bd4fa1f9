/*
 * Parse error for invalid SQL syntax that passes the message, parse context and either the
 * behavior or the cause to SqlParseException.
 */
package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.parsing.SqlParseException;

public class SqlSyntaxException extends SqlParseException {
    public SqlSyntaxException(String message, ParserRuleContext ctx, String behavior) {
        super(message, ctx, behavior);
    }
    public SqlSyntaxException(String message, ParserRuleContext ctx, Throwable cause) {
        super(message, ctx, cause);
    }
}
