/*
 * Builds an ORDER BY expression. Each ordering term becomes a JoinCondition reference that pairs
 * the visited operand with a constant 1 or -1. The list node then merges these into one
 * JoinCondition. Any failure while building a term is rethrown as a SqlSyntaxException tied to
 * that term.
 */
package t3.utils.query.tree;

import java.util.Collection;
import java.util.stream.Collectors;

import t3.utils.antlr.context.OrderingTermContext;
import t3.utils.antlr.context.OrderByContext;

public class OrderingVisitor extends MongoFilterVisitor {
    public OrderingVisitor(String statement) {
        super(statement);
    }

    public Expression visitOrderItem(OrderingTermContext ctx) {
        Expression operand = (Expression) visit(ctx.getOperand());
        // An open parenthesis on the term is treated as a COLLATION clause and rejected before any
        // reference is built.
        if (ctx.getOpenParenToken() != null) {
            throw new SqlSyntaxException(source, ctx, "COLLATION clause is not supported");
        }
        try {
            // A semicolon token on the term selects -1; without one the indicator is 1.
            return JoinCondition.ofReference(operand,
                    Constant.of(Integer.valueOf(ctx.getSemicolonToken() != null ? -1 : 1)));
        } catch (Exception ex) {
            throw new SqlSyntaxException(source, ctx, ex);
        }
    }

    public Expression visitOrderList(OrderByContext ctx) {
        return JoinCondition.merge((Collection) ctx.getOrderItems().stream().map(this::visit)
                .map(JoinCondition.class::cast).collect(Collectors.toList()));
    }

    @Override
    public Object visitOrderListNode(OrderByContext ctx) {
        return visitOrderList(ctx);
    }

    @Override
    public Object visitOrderItemNode(OrderingTermContext ctx) {
        return visitOrderItem(ctx);
    }
}
