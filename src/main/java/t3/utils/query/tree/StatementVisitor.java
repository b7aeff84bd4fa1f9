package t3.utils.query.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.query.tree.parser.CollectionKey;
import t3.utils.query.tree.parser.IndexSpecType;
import t3.utils.query.tree.parser.StatementsContext;
import t3.utils.query.tree.parser.UnexpectedCharsContext;
import t3.utils.query.tree.parser.UnwindMenuListener;

public class StatementVisitor extends BaseSqlVisitor {
    private UndoListener statementVisitor = new UndoListener(statement);

    public StatementVisitor(String statement) {
        super(statement);
    }

    /**
     * Joins the statements of both lists, sorted by their position.
     */
    public List visitSetOperation(UnwindMenuListener ctx) {
        // Both sides are flattened into one list and sorted by source position, so output follows
        // the text rather than operand order.
        return (List) Stream.concat(
                ctx.getFirstStatements().stream().map(this::visitStatement).flatMap(Collection::stream),
                ctx.getSecondStatements().stream().map(this::visitStatement).flatMap(Collection::stream))
        .sorted(Comparator.comparing(Statement::getPosition)).collect(Collectors.toList());
    }

    public List visitStatements(StatementsContext ctx) {
        // Each child visit must return a Collection; results are concatenated in child order.
        return (List) ctx.getStatements().stream().map(this::visit)
                .flatMap(result -> ((Collection) result).stream()).collect(Collectors.toList());
    }

    public List visitStatementEnd(CollectionKey ctx) {
        // visitStatement always returns exactly one element, so get(0) is safe here.
        Statement statement = (Statement) visitStatement(ctx.getStatement()).get(0);
        if (ctx.getStop() != null)
            statement.setEndPosition(ctx.getStop().getStopIndex() + 1);
        return Collections.singletonList(statement);
    }

    public List visitStatement(IndexSpecType ctx) {
        Statement statement = (Statement) statementVisitor.visit(ctx);
        // A null from the inner visitor means the statement was not understood, and the source
        // text is included in the error.
        if (statement == null)
            throw new UnsupportedOperationException("Syntax error or statement not supported:\n\n" + sourceText(ctx));
        return Collections.singletonList(statement);
    }

    public List visitUnexpected(UnexpectedCharsContext ctx) {
        // The unexpected tokens are joined without separators to show the text as written.
        throw new RuntimeException("Unexpected character(s): " + String.join("", (Iterable) ctx.getChildTokens().stream()
                .map(ParseTree::getText).collect(Collectors.toList()))
        );
    }

    @Override
    public Object visitUnexpectedNode(UnexpectedCharsContext ctx) { return visitUnexpected(ctx); }

    @Override
    public Object visitStatementNode(IndexSpecType ctx) { return visitStatement(ctx); }

    @Override
    public Object visitStatementEndNode(CollectionKey ctx) { return visitStatementEnd(ctx); }

    @Override
    public Object visitStatementsNode(StatementsContext ctx) { return visitStatements(ctx); }

    @Override
    public Object visitSetOperationNode(UnwindMenuListener ctx) { return visitSetOperation(ctx); }
}
