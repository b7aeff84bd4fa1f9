/*
 * visitGroupList creates a fresh list, and the inherited traversal then reaches each item through
 * the overridden visitGroupItemNode, which appends it. The groups field is the state shared
 * between these two steps.
 */
package t3.utils.query.tree;

import t3.utils.antlr.context.GroupItemContext;
import t3.utils.antlr.context.GroupByContext;

/**
 * Collects the GROUP BY identifiers into an {@link ExpressionList}.
 */
public class GroupByVisitor extends MongoFilterVisitor {
    private ExpressionList groups = null;

    public GroupByVisitor(String statement) {
        super(statement);
    }

    /**
     * groups must be assigned before the super call because each visitGroupItem adds to it; a
     * direct visitGroupItem call with no list yet finds groups null.
     */
    public Expression visitGroupList(GroupByContext ctx) {
        groups = new ExpressionList();
        super.visitGroupListNode(ctx);
        return groups;
    }

    /**
     * Returns null because the item is recorded in groups instead; any non-identifier item is
     * rejected.
     */
    public Expression visitGroupItem(GroupItemContext ctx) {
        Expression expr = ((Expression) super.visitGroupItemNode(ctx));
        if (!Expression.isIdentifier(expr)) {
            throw new IllegalArgumentException("GROUP BY not an identifier");
        }
        groups.add(expr);
        return null;
    }

    @Override
    public Object visitGroupItemNode(GroupItemContext ctx) {
        return visitGroupItem(ctx);
    }

    @Override
    public Object visitGroupListNode(GroupByContext ctx) {
        return visitGroupList(ctx);
    }
}
