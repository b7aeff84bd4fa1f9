/*
 * Syntax exception raised from a MongoFilterVisitor, located in that visitor's source text, with
 * the visitor kept in a field.
 */
package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;

class ExpressionParseError extends SqlSyntaxException {
    final MongoFilterVisitor visitor;
    public ExpressionParseError(MongoFilterVisitor visitor, ParserRuleContext ctx, String message) {
        super(visitor.source, ctx, message);
        this.visitor = visitor;
    }
}
