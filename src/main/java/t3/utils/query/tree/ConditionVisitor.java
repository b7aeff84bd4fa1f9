/*
 * Converts a WHERE clause parse node into an Expression by visiting its inner expression with the
 * inherited MongoFilterVisitor rules. It also carries a strict flag, exposed through a getter and
 * setter.
 */
package t3.utils.query.tree;

import t3.utils.antlr.context.WhereContext;

public class ConditionVisitor extends MongoFilterVisitor {
    private boolean strict;

    public ConditionVisitor(String statement) {
        super(statement);
    }

    public Expression visitCondition(WhereContext expressionCtx) {
        return (Expression) visit(expressionCtx.getExpression());
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean getStrict() {
        return strict;
    }

    @Override
    public Object visitConditionNode(WhereContext expressionCtx) { return visitCondition(expressionCtx); }
}
