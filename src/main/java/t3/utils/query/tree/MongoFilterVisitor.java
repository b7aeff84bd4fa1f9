package t3.utils.query.tree;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.bson.Document;
import org.bson.types.Binary;

import t3.utils.antlr.context.AdditiveExprContext;
import t3.utils.antlr.context.AndExprContext;
import t3.utils.antlr.context.AnyNameContext;
import t3.utils.antlr.context.BetweenExprContext;
import t3.utils.antlr.context.LikeExprContext;
import t3.utils.antlr.context.ComparisonExprContext;
import t3.utils.antlr.context.FunctionCallExprContext;
import t3.utils.antlr.context.BitwiseExprContext;
import t3.utils.antlr.context.ColumnRefContext;
import t3.utils.antlr.context.ConcatExprContext;
import t3.utils.antlr.context.ExprContext;
import t3.utils.antlr.context.ExprListContext;
import t3.utils.antlr.context.FieldNameContext;
import t3.utils.antlr.context.LiteralExprContext;
import t3.utils.antlr.context.InExprContext;
import t3.utils.antlr.context.LiteralValueContext;
import t3.utils.antlr.context.LogicalNotExprContext;
import t3.utils.antlr.context.MultiplicativeExprContext;
import t3.utils.antlr.context.NestedExprContext;
import t3.utils.antlr.context.NullCheckExprContext;
import t3.utils.antlr.context.OrExprContext;
import t3.utils.antlr.context.IsExprContext;
import t3.utils.antlr.context.ColumnRefExprContext;
import t3.utils.antlr.context.SqlParser;
import t3.utils.antlr.context.CollateExprContext;
import t3.utils.antlr.context.UnaryOperatorExprContext;

/**
 * Turns the expressions of a SQL statement into query expressions: constants, fields
 * ({@link Identifier}), function calls and aggregates, and filters ({@link JoinCondition}) for the
 * conditions, in MongoDB's operators ($eq, $lt, $in, $and ...).
 */
public class MongoFilterVisitor extends BaseSqlVisitor {

    public MongoFilterVisitor(String source) {
        super(source);
    }

    /**
     * A condition comparing two fields is written as an $expr; ON conditions of a join compare
     * the fields by name instead (see FromClauseVisitor).
     */
    protected boolean fieldComparisonAsCondition() {
        return true;
    }

    protected Expression expression(ParseTree tree) {
        return (Expression) visit(tree);
    }

    private static boolean has(ParserRuleContext ctx, int tokenType) {
        return ctx.getToken(tokenType, 0) != null;
    }

    private static List<ExprContext> operands(ParserRuleContext ctx) {
        return ctx.getRuleContexts(ExprContext.class);
    }

    private ExpressionParseError unsupported(ParserRuleContext ctx, String what) {
        return new ExpressionParseError(this, ctx, what + " is not supported: " + getText(ctx));
    }

    // ---- values

    @Override
    public Object visitLiteralExpr(LiteralExprContext ctx) {
        return visit(ctx.getInner());
    }

    @Override
    public Object visitLiteralValue(LiteralValueContext ctx) {
        if (ctx.getSelectListContext() != null) {
            // a document literal: the text as the user wrote it, in MongoDB's JSON syntax
            return Constant.of(Document.parse(getText(ctx.getSelectListContext())));
        }
        // Every other literal is a single token, so its token type selects the conversion.
        TerminalNode node = (TerminalNode) ctx.getChild(0);
        String text = node.getText();
        switch (node.getSymbol().getType()) {
        case SqlParser.NUMERIC_LITERAL:
            return Constant.of(number(text, ctx));
        case SqlParser.BOOLEAN_LITERAL:
            return Constant.of(Boolean.valueOf(text.toLowerCase()));
        case SqlParser.STRING_LITERAL:
            return Constant.of(unquoteString(text));
        case SqlParser.BLOB_LITERAL:
            // For X'0aff', substring drops the X, unquoting drops the quotes, and the digits give
            // the bytes 0x0a and 0xff.
            return Constant.of(new Binary(hex(unquoteString(text.substring(1)), ctx)));
        case SqlParser.K_NULL:
            // NULL stays a null constant, so a = NULL becomes {a: null}.
            return Constant.of(null);
        case SqlParser.K_CURRENT_DATE:
        case SqlParser.K_CURRENT_TIME:
        case SqlParser.K_CURRENT_TIMESTAMP:
            // All three give the current instant, not truncated to a date or a time.
            return new DateValue(new Date());
        default:
            throw unsupported(ctx, "literal");
        }
    }

    private Object number(String text, ParserRuleContext ctx) {
        try {
            // Only unsigned digit strings are integers; a minus sign is handled by the unary
            // operator. Values up to 2147483647 become an Integer, and 2147483648 is already a
            // Long.
            if (text.matches("\\d+")) {
                long value = Long.parseLong(text);
                if (value <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) value);
                }
                return Long.valueOf(value);
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            // more digits than a long holds
            return new BigDecimal(text).doubleValue();
        }
    }

    private byte[] hex(String digits, ParserRuleContext ctx) {
        // X'abc' has three digits and is rejected, because each byte needs two.
        if (digits.length() % 2 != 0) {
            throw new ExpressionParseError(this, ctx, "a blob literal needs an even number of hex digits");
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 0x7f wrap when cast: "ff" is stored as byte -1.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 'it''s' -> it's, "say ""x""" -> say "x".
     */
    static String unquoteString(String text) {
        // The first character is the quote and the last character is dropped as its closing pair.
        // A doubled quote inside stands for one.
        char quote = text.charAt(0);
        String inner = text.substring(1, text.length() - 1);
        return inner.replace(String.valueOf(quote) + quote, String.valueOf(quote));
    }

    /**
     * A name as written, without its quotes: [a b] -> a b, `a` -> a, 'a' -> a.
     */
    static String name(AnyNameContext name) {
        // A nested name is read through to the innermost one.
        if (name.anyName() != null) {
            return name(name.anyName());
        }
        String text = name.getText();
        if (name.STRING_LITERAL() != null) {
            return unquoteString(text);
        }
        return Identifier.unquote(text);
    }

    @Override
    public Object visitColumnRefExpr(ColumnRefExprContext ctx) {
        return visit(ctx.getName());
    }

    @Override
    public Object visitColumnRef(ColumnRefContext ctx) {
        List<String> path = new ArrayList<>();
        for (FieldNameContext field : ctx.fieldPath().getRuleContexts(FieldNameContext.class)) {
            path.add(name(field.anyName()));
        }
        // Parts are joined with dots after unquoting, so a.[b c] gives the path "a.b c".
        return new Identifier(String.join(".", path));
    }

    @Override
    public Object visitFunctionCallExpr(FunctionCallExprContext ctx) {
        Identifier function = new Identifier(name(ctx.getOperand().anyName()));
        Expression args = null;
        // Checked before the arguments are visited.
        if (has(ctx, SqlParser.K_DISTINCT)) {
            throw unsupported(ctx, "DISTINCT in a function call");
        }
        // COUNT(*) passes a StarExpression, and a call without arguments passes null.
        if (has(ctx, SqlParser.STAR)) {
            args = new StarExpression();
        } else if (ctx.getLeft() != null) {
            args = (Expression) visit(ctx.getLeft());
        }
        try {
            return BuiltinFunctions.callFunction(function, args);
        } catch (IllegalArgumentException e) {
            // Rewrapped so that the error points at the call in the source.
            throw new ExpressionParseError(this, ctx, e.getMessage());
        }
    }

    @Override
    public Object visitExprList(ExprListContext ctx) {
        ExpressionList list = new ExpressionList();
        for (ExprContext item : ctx.expr()) {
            list.add(expression(item));
        }
        return list;
    }

    @Override
    public Object visitNestedExpr(NestedExprContext ctx) {
        return visit(ctx.expr());
    }

    @Override
    public Object visitUnaryOperatorExpr(UnaryOperatorExprContext ctx) {
        Expression operand = expression(ctx.expr());
        boolean minus = ctx.unaryOperator().getToken(SqlParser.MINUS, 0) != null;
        boolean plus = ctx.unaryOperator().getToken(SqlParser.PLUS, 0) != null;
        // Only number literals take a sign, so -a on a field is rejected below.
        Object value = Expression.isLiteral(operand) ? operand.getValue() : null;
        if ((minus || plus) && value instanceof Number) {
            if (plus) {
                return operand;
            }
            // -2147483648 stays a Long, since 2147483648 was already read as one.
            if (value instanceof Integer) {
                return Constant.of(-(Integer) value);
            }
            if (value instanceof Long) {
                return Constant.of(-(Long) value);
            }
            return Constant.of(-((Number) value).doubleValue());
        }
        // Also reached for a sign in front of anything but a number literal.
        throw unsupported(ctx, "operator " + ctx.unaryOperator().getText());
    }

    @Override
    public Object visitCollateExprContext(CollateExprContext ctx) {
        throw unsupported(ctx, "COLLATE");
    }

    @Override
    public Object visitConcatExpr(ConcatExprContext ctx) {
        throw unsupported(ctx, "operator ||");
    }

    @Override
    public Object visitMultiplicativeExpr(MultiplicativeExprContext ctx) {
        throw unsupported(ctx, "arithmetic");
    }

    @Override
    public Object visitAdditiveExpr(AdditiveExprContext ctx) {
        throw unsupported(ctx, "arithmetic");
    }

    @Override
    public Object visitBitwiseExpr(BitwiseExprContext ctx) {
        throw unsupported(ctx, "bit operator");
    }

    // ---- conditions

    /**
     * field op value; a value on the left is turned round (5 < a becomes a > 5).
     */
    protected Expression comparison(ParserRuleContext ctx, Expression left, String operator, Expression right) {
        // Swapped only when the right side is a field and the left is not, so two fields keep
        // their order. 5 < a becomes a > 5.
        if (!Expression.isIdentifierOrFunction(left) && Expression.isIdentifierOrFunction(right)) {
            Expression swap = left;
            left = right;
            right = swap;
            operator = mirror(operator);
        }
        try {
            // a = b between two fields becomes an $expr comparing $a with $b here, but a plain
            // field filter in a join's ON.
            return JoinCondition.ofComparison(left, operator, right,
                    fieldComparisonAsCondition() && Expression.isIdentifier(right));
        } catch (IllegalArgumentException e) {
            // ofComparison throws when neither side names a field, e.g. 1 = 2.
            throw new ExpressionParseError(this, ctx, e.getMessage());
        }
    }

    /**
     * $eq and $ne read the same both ways, so they pass through.
     */
    private static String mirror(String operator) {
        switch (operator) {
        case "$lt":
            return "$gt";
        case "$lte":
            return "$gte";
        case "$gt":
            return "$lt";
        case "$gte":
            return "$lte";
        default:
            return operator;
        }
    }

    @Override
    public Object visitComparisonExpr(ComparisonExprContext ctx) {
        String operator;
        if (has(ctx, SqlParser.LT)) {
            operator = "$lt";
        } else if (has(ctx, SqlParser.LT_EQ)) {
            operator = "$lte";
        } else if (has(ctx, SqlParser.GT)) {
            operator = "$gt";
        } else if (has(ctx, SqlParser.GT_EQ)) {
            operator = "$gte";
        } else if (has(ctx, SqlParser.NOT_EQ1) || has(ctx, SqlParser.NOT_EQ2)) {
            operator = "$ne";
        } else {
            // Any other comparison token counts as equality.
            operator = "$eq";
        }
        List<ExprContext> operands = operands(ctx);
        return comparison(ctx, expression(operands.get(0)), operator, expression(operands.get(1)));
    }

    /**
     * a IS [NOT] b.
     */
    @Override
    public Object visitIsExpr(IsExprContext ctx) {
        List<ExprContext> operands = operands(ctx);
        // a IS NULL becomes {a: null}, and a IS NOT NULL becomes {a: {$ne: null}}.
        return comparison(ctx, expression(operands.get(0)), has(ctx, SqlParser.K_NOT) ? "$ne" : "$eq",
                expression(operands.get(1)));
    }

    /**
     * a ISNULL, a NOTNULL, a NOT NULL.
     */
    @Override
    public Object visitNullCheckExpr(NullCheckExprContext ctx) {
        // ISNULL is $eq null, while NOTNULL and NOT NULL are $ne null.
        return comparison(ctx, expression(ctx.getExpr()), has(ctx, SqlParser.K_ISNULL) ? "$eq" : "$ne",
                Constant.of(null));
    }

    @Override
    public Object visitInExpr(InExprContext ctx) {
        if (ctx.selectSetStmt() != null || ctx.tableName() != null) {
            throw unsupported(ctx, "IN with a sub-query or a table");
        }
        Expression field = expression(ctx.expr());
        // a IN () gives $in over an empty list.
        ExpressionList values = ctx.exprList() != null ? (ExpressionList) visit(ctx.exprList()) : new ExpressionList();
        return reference(ctx, field, JoinCondition.ofOperator(ctx.K_NOT() != null ? "$nin" : "$in", values));
    }

    private Expression reference(ParserRuleContext ctx, Expression field, Expression value) {
        try {
            return JoinCondition.ofReference(field, value);
        } catch (IllegalArgumentException e) {
            throw new ExpressionParseError(this, ctx, e.getMessage());
        }
    }

    /**
     * a [NOT] LIKE|GLOB|REGEXP|MATCH pattern [ESCAPE e]: the pattern as a regular expression.
     */
    @Override
    public Object visitLikeExpr(LikeExprContext ctx) {
        List<ExprContext> operands = operands(ctx);
        Expression field = expression(operands.get(0));
        Object pattern = expression(operands.get(1)).getValue();
        Object escape = operands.size() > 2 ? expression(operands.get(2)).getValue() : null;
        if (!(pattern instanceof String) || (escape != null && !(escape instanceof String))) {
            throw new ExpressionParseError(this, ctx, "the pattern must be a string: " + getText(ctx));
        }
        RegexExpr regex;
        try {
            if (has(ctx, SqlParser.K_GLOB)) {
                regex = RegexExpr.globPattern((String) pattern, (String) escape);
            } else if (has(ctx, SqlParser.K_REGEXP) || has(ctx, SqlParser.K_MATCH)) {
                regex = RegexExpr.regexpPattern((String) pattern, (String) escape);
            } else {
                regex = RegexExpr.likePattern((String) pattern, (String) escape);
            }
        } catch (IllegalArgumentException e) {
            throw new ExpressionParseError(this, ctx, e.getMessage());
        }
        // NOT puts the regular expression under $not instead of using a partner.
        return reference(ctx, field, has(ctx, SqlParser.K_NOT) ? JoinCondition.ofOperator("$not", regex) : regex);
    }

    /**
     * a [NOT] BETWEEN x AND y.
     */
    @Override
    public Object visitBetweenExpr(BetweenExprContext ctx) {
        List<ExprContext> operands = operands(ctx);
        Expression field = expression(operands.get(0));
        Expression low = expression(operands.get(1));
        Expression high = expression(operands.get(2));
        ExpressionList terms = new ExpressionList();
        boolean not = has(ctx, SqlParser.K_NOT);
        // BETWEEN is inclusive: a BETWEEN 1 AND 5 is $and [a >= 1, a <= 5], and NOT BETWEEN is $or
        // [a < 1, a > 5].
        terms.add(comparison(ctx, field, not ? "$lt" : "$gte", low));
        terms.add(comparison(ctx, field, not ? "$gt" : "$lte", high));
        return JoinCondition.ofOperator(not ? "$or" : "$and", terms);
    }

    /**
     * NOT a: the negation a condition carries, else $nor.
     */
    @Override
    public Object visitLogicalNotExpr(LogicalNotExprContext ctx) {
        Expression operand = expression(ctx.expr());
        // A condition with a partner is negated by returning that partner, e.g. NOT a < 5 gives a
        // >= 5, and no $nor is added.
        if (operand instanceof OnConditionHolder && ((OnConditionHolder) operand).hasOnCondition()) {
            return ((OnConditionHolder) operand).getOnCondition();
        }
        if (!(operand instanceof JoinCondition)) {
            throw new ExpressionParseError(this, ctx, "NOT needs a condition: " + getText(ctx));
        }
        ExpressionList terms = new ExpressionList();
        terms.add(operand);
        // Without a partner, the condition becomes the only term of a $nor.
        return JoinCondition.ofOperator("$nor", terms);
    }

    @Override
    public Object visitAndExpr(AndExprContext ctx) {
        return logical(ctx, "$and");
    }

    @Override
    public Object visitOrExpr(OrExprContext ctx) {
        return logical(ctx, "$or");
    }

    private Expression logical(ParserRuleContext ctx, String operator) {
        ExpressionList terms = new ExpressionList();
        for (ExprContext operand : operands(ctx)) {
            Expression term = expression(operand);
            // Every operand must be a filter, so a bare field or value on either side is rejected.
            if (!(term instanceof JoinCondition)) {
                // "$and" becomes "AND" for the message.
                throw new ExpressionParseError(this, ctx, operator.substring(1).toUpperCase()
                        + " needs conditions on both sides: " + getText(ctx));
            }
            terms.add(term);
        }
        return JoinCondition.ofOperator(operator, terms);
    }
}
