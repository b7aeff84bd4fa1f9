/*
 * Top-level visitor that turns parsed SQL text into a list of ParsedQuery objects. Each single
 * statement is handed to one shared SqlStatementVisitor built over the same source. Every visit
 * method returns a list, so outer nodes flatten the results of inner ones. A statement the
 * delegate cannot turn into a query, or any unexpected characters, ends the whole parse with an
 * exception.
 */
package t3.utils.query.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.antlr.context.StatementEndContext;
import t3.utils.antlr.context.StatementContext;
import t3.utils.antlr.context.StatementsContext;
import t3.utils.antlr.context.UnexpectedCharsContext;
import t3.utils.antlr.context.ParseContext;

public class StatementVisitor extends BaseSqlVisitor {
    /**
     * Field initialisers run after super(statement), so source is already set when this delegate
     * is built.
     */
    private SqlStatementVisitor statementVisitor = new SqlStatementVisitor(source);

    public StatementVisitor(String statement) {
        super(statement);
    }

    /**
     * Joins the statements of both lists, sorted by their position.
     */
    public List visitSetOperation(ParseContext ctx) {
        // visitUnexpected always throws, so a non-empty second list fails the call and a returned
        // list holds only first-list statements, sorted back into source order by start index.
        return (List) Stream.concat(
                ctx.getFirstStatements().stream().map(this::visitStatement).flatMap(Collection::stream),
                ctx.getSecondStatements().stream().map(this::visitUnexpected).flatMap(Collection::stream))
        .sorted(Comparator.comparing(ParsedQuery::getStartIndex)).collect(Collectors.toList());
    }

    public List visitStatements(StatementsContext ctx) {
        return (List) ctx.getStatements().stream().map(this::visit)
                .flatMap(result -> ((Collection) result).stream()).collect(Collectors.toList());
    }

    public List visitStatementEnd(StatementEndContext ctx) {
        // visitStatement returns a one-element list, so get(0) is its statement. The stop index is
        // then moved to one past the last token of the whole end context.
        ParsedQuery statement = (ParsedQuery) visitStatement(ctx.getStatement()).get(0);
        if (ctx.getStop() != null)
            statement.setStopIndex(ctx.getStop().getStopIndex() + 1);
        return Collections.singletonList(statement);
    }

    public List visitStatement(StatementContext ctx) {
        ParsedQuery statement = (ParsedQuery) statementVisitor.visit(ctx);
        // A null from the delegate means no visit method produced a query; the message includes
        // the statement's text.
        if (statement == null)
            throw new UnsupportedOperationException("Syntax error or statement not supported:\n\n" + getText(ctx));
        return Collections.singletonList(statement);
    }

    public List visitUnexpected(UnexpectedCharsContext ctx) {
        // Joins the child tokens' text with no separator: tokens @ and # give "Unexpected
        // character(s): @#".
        throw new RuntimeException("Unexpected character(s): " + String.join("", (Iterable) ctx.getChildTokens().stream()
                .map(ParseTree::getText).collect(Collectors.toList()))
        );
    }

    @Override
    public Object visitUnexpectedChars(UnexpectedCharsContext ctx) { return visitUnexpected(ctx); }

    @Override
    public Object visitStatementNode(StatementContext ctx) { return visitStatement(ctx); }

    @Override
    public Object visitStatementEndNode(StatementEndContext ctx) { return visitStatementEnd(ctx); }

    @Override
    public Object visitStatementsNode(StatementsContext ctx) { return visitStatements(ctx); }

    @Override
    public Object visitSetOperationNode(ParseContext ctx) { return visitSetOperation(ctx); }
}
