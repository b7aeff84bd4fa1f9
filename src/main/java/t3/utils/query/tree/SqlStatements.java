package t3.utils.query.tree;

import java.util.List;

import t3.utils.antlr.context.ParseContext;
import t3.utils.antlr.context.SqlParser;
import t3.utils.parsing.SqlParseException;
import t3.utils.parsing.SyntaxErrorHandler;

/**
 * The statements of an SQL text, in text order.
 */
public class SqlStatements {
    private final List<ParsedQuery> statements;

    private SqlStatements(List<ParsedQuery> statements) {
        this.statements = statements;
    }

    /**
     * Parses the text; a syntax error, or a statement that cannot be translated, throws a
     * SqlParseException that places the fault.
     */
    @SuppressWarnings("unchecked")
    public static SqlStatements parse(String sql) throws SqlParseException {
        SqlParser parser = SqlQueryParser.parse(sql);
        // Drops the console listeners; syntax errors are collected by the parser's error handler
        // instead, and only the first one is thrown.
        parser.removeErrorListeners();
        ParseContext tree = parser.parse();
        // The cast expects SqlQueryParser to install a SyntaxErrorHandler; any other handler fails
        // here with a ClassCastException.
        SqlParseException error = ((SyntaxErrorHandler) parser.getErrorHandler()).getFirstError();
        if (error != null) {
            throw error;
        }
        // Statements are translated only after the whole text parsed without a syntax error.
        return new SqlStatements((List<ParsedQuery>) new StatementVisitor(sql).visit(tree));
    }

    public int size() {
        return statements.size();
    }

    /**
     * The statement at the offset (or right after it, see ParsedQuery.isInRange), else the last
     * one before it; null for an empty text.
     */
    public SqlStatement getAtOffset(int offset) {
        ParsedQuery before = null;
        for (ParsedQuery statement : statements) {
            if (statement.isInRange(offset)) {
                return statement;
            }
            // Keeps the last statement starting at or before the offset, which relies on text
            // order. An offset before the first statement also gives null.
            if (statement.getStartIndex() <= offset) {
                before = statement;
            }
        }
        return before;
    }
}
