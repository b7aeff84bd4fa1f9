/*
 * Evaluates a LIMIT clause's first item, and a second item when present, each with a fresh
 * MongoFilterVisitor over the same source. It returns them as a Pair of limit and offset.
 */
package t3.utils.query.tree;

import org.apache.commons.math3.util.Pair;

import t3.utils.antlr.context.LimitContext;

/**
 * Reads the LIMIT value and an optional OFFSET value.
 */
public class LimitVisitor extends BaseSqlVisitor {
    public LimitVisitor(String statement) {
        super(statement);
    }

    /**
     * The second slot is null when only one item exists, and either slot is null if its visit
     * yields null. Non-numeric values throw, and longValue truncates, so LIMIT 2.9 gives 2.
     */
    public Pair limitOffset(LimitContext ctx) {
        Expression expr1 = (Expression) new MongoFilterVisitor(source).visit(ctx.getItem(0));
        if (expr1 != null && !(expr1.getValue() instanceof Number))
            throw new IllegalArgumentException("LIMIT must be a number");

        Expression exprSkip = (ctx.getItems().size() > 1)
                ? (Expression) new MongoFilterVisitor(source).visit(ctx.getItem(1))
                : null;
        if (exprSkip != null && !(exprSkip.getValue() instanceof Number))
            throw new IllegalArgumentException("OFFSET must be a number");

        return new Pair(
            expr1 != null ? ((Number) expr1.getValue()).longValue() : null,
            exprSkip != null ? ((Number) exprSkip.getValue()).longValue() : null
        );
    }

    @Override
    public Object visitLimit(LimitContext ctx) {
        return limitOffset(ctx);
    }
}
